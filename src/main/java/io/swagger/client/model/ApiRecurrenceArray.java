package io.swagger.client.model;

import java.util.ArrayList;

/**
 * A JSON array of ApiRecurrence.
 */
public class ApiRecurrenceArray extends ArrayList<ApiRecurrence> {
}
