package io.swagger.client.model;

import java.util.ArrayList;

/**
 * A JSON array of ApiBudget.
 */
public class ApiBudgetArray extends ArrayList<ApiBudget> {
}
