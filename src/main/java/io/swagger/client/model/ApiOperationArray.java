package io.swagger.client.model;

import java.util.ArrayList;

/**
 * A JSON array of ApiOperation.
 */
public class ApiOperationArray extends ArrayList<ApiOperation> {
}
