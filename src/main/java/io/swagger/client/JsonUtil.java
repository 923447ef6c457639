/*
 * Central JSON helper for the API client: a shared GsonBuilder, set up once in a static block,
 * produces a fresh Gson for every serialize or deserialize call. The two lookup methods turn a
 * class into a Gson Type by comparing its simple name, ignoring case, against the
 * io.swagger.client.model classes, as a List of that class or the class itself, and fall back to
 * Object for other names. deserializeToList and deserializeToObject pair those lookups with
 * Gson.fromJson.
 */
package io.swagger.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import io.swagger.client.model.ApiAccount;
import io.swagger.client.model.ApiAccountArray;
import io.swagger.client.model.ApiAccountResponse;
import io.swagger.client.model.ApiAccounts;
import io.swagger.client.model.ApiBudget;
import io.swagger.client.model.ApiBudgetArray;
import io.swagger.client.model.ApiBudgetResponse;
import io.swagger.client.model.ApiBudgets;
import io.swagger.client.model.ApiCredentials;
import io.swagger.client.model.ApiDevice;
import io.swagger.client.model.ApiFamily;
import io.swagger.client.model.ApiLogin;
import io.swagger.client.model.ApiLoginResult;
import io.swagger.client.model.ApiLogout;
import io.swagger.client.model.ApiOperation;
import io.swagger.client.model.ApiOperationArray;
import io.swagger.client.model.ApiOperationResponse;
import io.swagger.client.model.ApiOperations;
import io.swagger.client.model.ApiQuery;
import io.swagger.client.model.ApiRecurrence;
import io.swagger.client.model.ApiRecurrenceArray;
import io.swagger.client.model.ApiRecurrenceResponse;
import io.swagger.client.model.ApiRecurrences;
import io.swagger.client.model.ApiResponseStatus;
import io.swagger.client.model.ApiSync;
import io.swagger.client.model.ApiSyncAccount;
import io.swagger.client.model.ApiSyncBudget;
import io.swagger.client.model.ApiSyncOperation;
import io.swagger.client.model.ApiSyncRecurrence;
import io.swagger.client.model.ApiUser;

import java.lang.reflect.Type;
import java.util.List;

public class JsonUtil
{

  /**
   * Public and mutable, so any change made to it elsewhere applies to every Gson created
   * afterwards by getGson.
   */
  public static GsonBuilder gsonBuilder;

  
  static {
    gsonBuilder = new GsonBuilder();
    // Null fields are written as JSON null instead of being omitted.
    gsonBuilder.serializeNulls();
    // SimpleDateFormat pattern: date, a literal T, time with milliseconds, then a numeric zone
    // offset such as +0100 that Z both writes and expects on parse.
    gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");  }
  
  public static Gson getGson() {
    // Builds a new Gson on each call, so the builder's settings at call time are picked up, at the
    // cost of creating an instance every time.
    return gsonBuilder.create();
  }
  
  public static String serialize(Object obj)
  {
    // Serializes by the runtime class of obj; a null obj gives the string "null".
    return getGson().toJson(obj);
  }
  
  /**
   * T is unchecked and inferred from the caller's assignment; Gson actually builds a List of the
   * class matched by name, so a mismatched target type surfaces only at runtime.
   */
  public static <T> T deserializeToList(String jsonString, Class cls)
  {
    return getGson().fromJson(jsonString, getListTypeForDeserialization(cls));
  }

  /**
   * Same pattern for a single value; for an unknown class name Gson yields generic maps, lists,
   * strings, numbers or booleans instead of a model instance.
   */
  public static <T> T deserializeToObject(String jsonString, Class cls)
  {
    return getGson().fromJson(jsonString, getTypeForDeserialization(cls));
  }
  
  public static Type getListTypeForDeserialization(Class cls)
  {
    // Only the simple name is compared, so a class with the same simple name in any package maps
    // to the model of that name.
    String className = cls.getSimpleName();
    

    // equalsIgnoreCase also accepts names differing only in case, such as apiaccount.
    if ("ApiAccount".equalsIgnoreCase(className))
    {
      // An anonymous TypeToken subclass keeps the generic argument, which erasure would otherwise
      // drop, so Gson knows the element type.
      return new TypeToken<List<ApiAccount>>(){}.getType();
    }
    

    if ("ApiAccountArray".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiAccountArray>>(){}.getType();
    }
    

    if ("ApiAccountResponse".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiAccountResponse>>(){}.getType();
    }
    

    if ("ApiAccounts".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiAccounts>>(){}.getType();
    }
    

    if ("ApiBudget".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiBudget>>(){}.getType();
    }
    

    if ("ApiBudgetArray".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiBudgetArray>>(){}.getType();
    }
    

    if ("ApiBudgetResponse".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiBudgetResponse>>(){}.getType();
    }
    

    if ("ApiBudgets".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiBudgets>>(){}.getType();
    }
    

    if ("ApiCredentials".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiCredentials>>(){}.getType();
    }
    

    if ("ApiDevice".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiDevice>>(){}.getType();
    }
    

    if ("ApiFamily".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiFamily>>(){}.getType();
    }
    

    if ("ApiLogin".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiLogin>>(){}.getType();
    }
    

    if ("ApiLoginResult".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiLoginResult>>(){}.getType();
    }
    

    if ("ApiLogout".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiLogout>>(){}.getType();
    }
    

    // Each test is a whole-name match, so ApiOperation does not catch ApiOperationArray and the
    // order of the checks does not change the result.
    if ("ApiOperation".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiOperation>>(){}.getType();
    }
    

    if ("ApiOperationArray".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiOperationArray>>(){}.getType();
    }
    

    if ("ApiOperationResponse".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiOperationResponse>>(){}.getType();
    }
    

    if ("ApiOperations".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiOperations>>(){}.getType();
    }
    

    if ("ApiQuery".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiQuery>>(){}.getType();
    }
    

    if ("ApiRecurrence".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiRecurrence>>(){}.getType();
    }
    

    if ("ApiRecurrenceArray".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiRecurrenceArray>>(){}.getType();
    }
    

    if ("ApiRecurrenceResponse".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiRecurrenceResponse>>(){}.getType();
    }
    

    if ("ApiRecurrences".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiRecurrences>>(){}.getType();
    }
    

    if ("ApiResponseStatus".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiResponseStatus>>(){}.getType();
    }
    

    if ("ApiSync".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiSync>>(){}.getType();
    }
    

    if ("ApiSyncAccount".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiSyncAccount>>(){}.getType();
    }
    

    if ("ApiSyncBudget".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiSyncBudget>>(){}.getType();
    }
    

    if ("ApiSyncOperation".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiSyncOperation>>(){}.getType();
    }
    

    if ("ApiSyncRecurrence".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiSyncRecurrence>>(){}.getType();
    }
    

    // A new model class needs a branch here and in getTypeForDeserialization, or it falls through
    // to the Object fallback.
    if ("ApiUser".equalsIgnoreCase(className))
    {
      return new TypeToken<List<ApiUser>>(){}.getType();
    }
    

    // Unmatched names give a List of Object, whose JSON objects Gson turns into maps and whose
    // numbers into Double.
    return new TypeToken<List<Object>>(){}.getType();
  }
  
  /**
   * Single-value counterpart of getListTypeForDeserialization, with the same case-insensitive
   * simple-name match.
   */
  public static Type getTypeForDeserialization(Class cls)
  {
    String className = cls.getSimpleName();
    

    if ("ApiAccount".equalsIgnoreCase(className))
    {
      // For a plain class the TypeToken yields the same Type as the class object itself.
      return new TypeToken<ApiAccount>(){}.getType();
    }
    

    if ("ApiAccountArray".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiAccountArray>(){}.getType();
    }
    

    if ("ApiAccountResponse".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiAccountResponse>(){}.getType();
    }
    

    if ("ApiAccounts".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiAccounts>(){}.getType();
    }
    

    if ("ApiBudget".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiBudget>(){}.getType();
    }
    

    if ("ApiBudgetArray".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiBudgetArray>(){}.getType();
    }
    

    if ("ApiBudgetResponse".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiBudgetResponse>(){}.getType();
    }
    

    if ("ApiBudgets".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiBudgets>(){}.getType();
    }
    

    if ("ApiCredentials".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiCredentials>(){}.getType();
    }
    

    if ("ApiDevice".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiDevice>(){}.getType();
    }
    

    if ("ApiFamily".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiFamily>(){}.getType();
    }
    

    if ("ApiLogin".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiLogin>(){}.getType();
    }
    

    if ("ApiLoginResult".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiLoginResult>(){}.getType();
    }
    

    if ("ApiLogout".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiLogout>(){}.getType();
    }
    

    if ("ApiOperation".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiOperation>(){}.getType();
    }
    

    if ("ApiOperationArray".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiOperationArray>(){}.getType();
    }
    

    if ("ApiOperationResponse".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiOperationResponse>(){}.getType();
    }
    

    if ("ApiOperations".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiOperations>(){}.getType();
    }
    

    if ("ApiQuery".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiQuery>(){}.getType();
    }
    

    if ("ApiRecurrence".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiRecurrence>(){}.getType();
    }
    

    if ("ApiRecurrenceArray".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiRecurrenceArray>(){}.getType();
    }
    

    if ("ApiRecurrenceResponse".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiRecurrenceResponse>(){}.getType();
    }
    

    if ("ApiRecurrences".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiRecurrences>(){}.getType();
    }
    

    if ("ApiResponseStatus".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiResponseStatus>(){}.getType();
    }
    

    if ("ApiSync".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiSync>(){}.getType();
    }
    

    if ("ApiSyncAccount".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiSyncAccount>(){}.getType();
    }
    

    if ("ApiSyncBudget".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiSyncBudget>(){}.getType();
    }
    

    if ("ApiSyncOperation".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiSyncOperation>(){}.getType();
    }
    

    if ("ApiSyncRecurrence".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiSyncRecurrence>(){}.getType();
    }
    

    if ("ApiUser".equalsIgnoreCase(className))
    {
      return new TypeToken<ApiUser>(){}.getType();
    }
    

    // Unknown names yield Object, so fromJson returns Gson's generic tree of maps, lists, strings,
    // Double numbers and booleans.
    return new TypeToken<Object>(){}.getType();
  }
}
