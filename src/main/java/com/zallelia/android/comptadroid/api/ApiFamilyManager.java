/*
 * Registers a new family on the server under an email address through the generated FamilyApi
 * client, and turns every transport failure, null reply or non-OK code into an ApiException.
 */
package com.zallelia.android.comptadroid.api;

import android.content.Context;

import com.zallelia.android.comptadroid.Utils.Logger;
import com.zallelia.android.comptadroid.constantes.Constantes;

import io.swagger.client.ApiException;
import io.swagger.client.api.FamilyApi;
import io.swagger.client.model.ApiFamily;
import io.swagger.client.model.ApiResponseStatus;

public class ApiFamilyManager extends ApiManager {
    private Logger logger = null;

    public ApiFamilyManager(Context c) {
        super(c);
        logger = new Logger(c, ApiFamilyManager.class);
    }

    public void createFamily(String familyEmail) throws ApiException {
        // A fresh client is built on each call, and no stored credentials are read.
        FamilyApi api = new FamilyApi();
        api.addHeader("api-key", "YOUR_API_KEY");

        ApiFamily family = new ApiFamily();
        family.setEmail(familyEmail);

        ApiResponseStatus response;
        try {
            response = api.familyCreatePost(family);
        } catch (Exception e) {
            throw new ApiException(Constantes.API_CODE_ERROR, e.getMessage());
        }

        if (response == null) {
            throw new ApiException(Constantes.API_CODE_ERROR, "Response is null");
        }

        // Any code other than OK, including a session-expired code, is thrown as it is, since this
        // manager has no re-login retry.
        if (response.getCode() != Constantes.API_CODE_OK) {
            throw new ApiException(response.getCode(), response.getMessage());
        }

        logger.info("Family <" + familyEmail + "> successfully created");
    }
}
