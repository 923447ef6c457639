package io.swagger.client.model;

import java.util.ArrayList;

/**
 * A JSON array of ApiAccount.
 */
public class ApiAccountArray extends ArrayList<ApiAccount> {
}
