/*
 * Stand-in for the family server that io.swagger.client talks to in family mode (the maker's
 * server cannot be had). It keeps everything in memory and answers the 34 calls of UserApi,
 * FamilyApi, BankAccountApi, BudgetApi, OperationApi and RecurrenceApi, as POST + JSON on the
 * paths those classes use, with these rules:
 * app-level results are HTTP 200 with the code in the body (0 OK, 3 error, 4 session unknown or
 * expired, 5 already exists, 6 bad credentials, 7 user unknown, 8 family unknown); sync answers
 * lastSyncId -2 with an empty list on a bad session; getAll answers HTTP 401 on a bad session.
 * It does not talk to Firebase: the pushes it would send are only recorded (getPushes).
 *
 * Run: java -cp <classes>:<gson.jar> com.zallelia.android.comptadroid.server.stub.StubFamilyServer [port]
 * Tests: new StubFamilyServer().start(0) returns the port; getUrl(), stop() and the getters below.
 */
package com.zallelia.android.comptadroid.server.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

public class StubFamilyServer
{
	/** Action codes of the journal and of the pushes (EApiActionType). */
	public static final int INSERTED = 0, UPDATED = 1, DELETED = 2;

	public static final long SESSION_MILLIS = 60 * 60 * 1000L;

	/** The four entity types; the first path segment of their calls is the name. */
	private static final EntityType[] TYPES = {
		new EntityType("account", "accounts", 3, false, false),
		new EntityType("budget", "budgets", 2, true, false),
		new EntityType("operation", "operations", 0, true, true),
		new EntityType("recurrence", "recurrences", 1, true, true),
	};

	/**
	 * name: path segment and key in Family.entities; listKey: key of the list in add bodies and
	 * sync answers; objectType: EApiObjectType value of the pushes; hasAccount: accountId refers
	 * to an account and goes with it; hasBudget: budgetId refers to a budget or is -1, and becomes
	 * -1 when the budget goes.
	 */
	private record EntityType(String name, String listKey, int objectType, boolean hasAccount, boolean hasBudget) {}

	/** Store of one entity type in one family: objects as sent by the client, plus their "id". */
	public static class Entities
	{
		public final Map<Long, JsonObject> live = new LinkedHashMap<>();
		/** Last state of the deleted objects, answered by the DELETED sync. */
		public final Map<Long, JsonObject> deleted = new LinkedHashMap<>();
	}

	public static class Family
	{
		public final String email;
		/** The ApiUser bodies, by user email. */
		public final Map<String, JsonObject> users = new LinkedHashMap<>();
		/** By type name: "account", "budget", "operation", "recurrence". */
		public final Map<String, Entities> entities = new LinkedHashMap<>();
		final List<Change> journal = new ArrayList<>();

		Family(String email)
		{
			this.email = email;
			for (EntityType type : TYPES)
				entities.put(type.name(), new Entities());
		}
	}

	/** One insert, update or delete; syncId grows across all families. */
	private record Change(long syncId, EntityType type, int action, long objectId) {}

	public record Session(String familyEmail, String userEmail, long expiresAt) {}

	public record Device(String familyEmail, String userEmail, String deviceType) {}

	/** An FCM data message the real server would send: "action-type" and "object-type". */
	public record Push(String familyEmail, int actionType, int objectType, List<String> deviceTokens) {}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private final Map<String, Family> families = new LinkedHashMap<>();
	private final Map<String, Session> sessions = new LinkedHashMap<>();
	private final Map<String, Device> devices = new LinkedHashMap<>();
	private final List<Push> pushes = new ArrayList<>();
	private long nextId = 1;
	private long nextSyncId = 1;
	private HttpServer server;

	public static void main(String[] args) throws IOException
	{
		StubFamilyServer stub = new StubFamilyServer();
		stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Stub family server listening on " + stub.getUrl());
	}

	// ---------------------------------------------------------------------------------------------
	// Test-facing API
	// ---------------------------------------------------------------------------------------------

	/** Listens on localhost; port 0 picks a free port. Returns the port. */
	public synchronized int start(int port) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return getPort();
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	public String getUrl()
	{
		return "http://localhost:" + getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	/** By family email. */
	public Map<String, Family> getFamilies()
	{
		return families;
	}

	/** By session token. */
	public Map<String, Session> getSessions()
	{
		return sessions;
	}

	/** By device token. */
	public Map<String, Device> getDevices()
	{
		return devices;
	}

	public List<Push> getPushes()
	{
		return pushes;
	}

	/** The live objects of a type ("account", "budget", "operation", "recurrence") by id. */
	public synchronized Map<Long, JsonObject> getEntities(String familyEmail, String type)
	{
		return families.get(familyEmail).entities.get(type).live;
	}

	/** Makes every session issued so far expired, as after an hour. */
	public synchronized void expireSessions()
	{
		sessions.replaceAll((token, session) -> new Session(session.familyEmail(), session.userEmail(), 0));
	}

	// ---------------------------------------------------------------------------------------------
	// HTTP
	// ---------------------------------------------------------------------------------------------

	private static class HttpError extends RuntimeException
	{
		final int status;

		HttpError(int status, String message)
		{
			super(message);
			this.status = status;
		}
	}

	private synchronized void handle(HttpExchange exchange) throws IOException
	{
		int status = 200;
		String answer;
		try
		{
			String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			JsonObject body = JsonParser.parseString(request).getAsJsonObject();
			JsonElement result = route(exchange.getRequestURI().getPath(), body);
			if (result == null)
				throw new HttpError(404, "Unknown path " + exchange.getRequestURI().getPath());
			answer = GSON.toJson(result);
		}
		catch (HttpError e)
		{
			status = e.status;
			answer = e.getMessage();
		}
		catch (RuntimeException e)
		{
			status = 500;
			answer = String.valueOf(e);
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}

	private JsonElement route(String path, JsonObject body)
	{
		switch (path)
		{
			case "/family/create": return createFamily(body);
			case "/user/create": return createUser(body);
			case "/user/login": return login(body);
			case "/user/logout": return status(0, "Logged out");   // sessions are left to expire
			case "/user/device/register": return device(body, true);
			case "/user/device/unregister": return device(body, false);
		}
		String[] parts = path.split("/", 3);   // "", type, call
		for (EntityType type : TYPES)
		{
			if (parts.length < 3 || !type.name().equals(parts[1]))
				continue;
			switch (parts[2])
			{
				case "add": return add(type, body);
				case "update": return update(type, body);
				case "delete": return delete(type, body);
				case "all": return all(type, body);
				case "sync/inserted": return sync(type, INSERTED, body);
				case "sync/updated": return sync(type, UPDATED, body);
				case "sync/deleted": return sync(type, DELETED, body);
			}
		}
		return null;
	}

	// ---------------------------------------------------------------------------------------------
	// Families, users, sessions, devices
	// ---------------------------------------------------------------------------------------------

	private JsonObject createFamily(JsonObject body)
	{
		String email = str(body, "email");
		if (families.containsKey(email))
			return status(5, "Family <" + email + "> already exists");
		families.put(email, new Family(email));
		return status(0, "Family <" + email + "> created");
	}

	private JsonObject createUser(JsonObject body)
	{
		Family family = families.get(str(body, "familyEmail"));
		String email = str(body, "email");
		if (family == null)
			return status(8, "Family <" + str(body, "familyEmail") + "> unknown");
		if (family.users.containsKey(email))
			return status(5, "User <" + email + "> already exists");
		family.users.put(email, body);
		return status(0, "User <" + email + "> created");
	}

	private JsonObject login(JsonObject body)
	{
		Family family = families.get(str(body, "familyEmail"));
		if (family == null)
			return status(8, "Family <" + str(body, "familyEmail") + "> unknown");
		JsonObject user = family.users.get(str(body, "email"));
		if (user == null)
			return status(7, "User <" + str(body, "email") + "> unknown");
		if (!Objects.equals(str(user, "password"), str(body, "password")))
			return status(6, "Bad credentials");

		String token = UUID.randomUUID().toString();
		sessions.put(token, new Session(family.email, str(body, "email"), System.currentTimeMillis() + SESSION_MILLIS));
		JsonObject result = status(0, "Logged in");
		result.addProperty("token", token);
		return result;
	}

	/** The family of a valid session token that belongs to familyEmail, or null. */
	private Family session(JsonObject body)
	{
		Session session = body == null ? null : sessions.get(str(body, "sessionToken"));
		if (session == null || session.expiresAt() <= System.currentTimeMillis()
				|| !session.familyEmail().equals(str(body, "familyEmail")))
			return null;
		return families.get(session.familyEmail());
	}

	private JsonObject device(JsonObject body, boolean register)
	{
		Family family = session(body);
		if (family == null)
			return status(4, "Session unknown or expired");
		if (register)
			devices.put(str(body, "deviceToken"), new Device(family.email,
					sessions.get(str(body, "sessionToken")).userEmail(), str(body, "deviceType")));
		else
			devices.remove(str(body, "deviceToken"));
		return status(0, "OK");
	}

	// ---------------------------------------------------------------------------------------------
	// Accounts, budgets, operations, recurrences
	// ---------------------------------------------------------------------------------------------

	private JsonObject add(EntityType type, JsonObject body)
	{
		Family family = session(body.getAsJsonObject("credentials"));
		if (family == null)
			return writeStatus(4, "Session unknown or expired");
		JsonArray items = body.has(type.listKey()) && body.get(type.listKey()).isJsonArray()
				? body.getAsJsonArray(type.listKey()) : new JsonArray();
		for (JsonElement item : items)
		{
			String error = badReference(family, type, item.getAsJsonObject());
			if (error != null)
				return writeStatus(3, error);
		}

		int mark = family.journal.size();
		JsonObject result = writeStatus(0, items.size() + " " + type.listKey() + " added");
		for (JsonElement item : items)
		{
			JsonObject object = item.getAsJsonObject().deepCopy();
			object.remove("familyEmail");
			object.remove("sessionToken");
			long id = nextId++;
			object.addProperty("id", id);
			family.entities.get(type.name()).live.put(id, object);
			journal(family, type, INSERTED, id);
			result.getAsJsonArray("generatedId").add(id);
		}
		recordPushes(family, mark);
		return result;
	}

	private JsonObject update(EntityType type, JsonObject body)
	{
		Family family = session(body);
		if (family == null)
			return writeStatus(4, "Session unknown or expired");
		Long id = lng(body, "id");
		JsonObject object = family.entities.get(type.name()).live.get(id);
		if (object == null)
			return writeStatus(3, type.name() + " <" + id + "> unknown");

		JsonObject updated = object.deepCopy();
		for (Map.Entry<String, JsonElement> field : body.entrySet())
		{
			if (!field.getValue().isJsonNull() && !field.getKey().equals("id")
					&& !field.getKey().equals("familyEmail") && !field.getKey().equals("sessionToken"))
				updated.add(field.getKey(), field.getValue());
		}
		String error = badReference(family, type, updated);
		if (error != null)
			return writeStatus(3, error);

		int mark = family.journal.size();
		family.entities.get(type.name()).live.put(id, updated);
		journal(family, type, UPDATED, id);
		recordPushes(family, mark);
		return writeStatus(0, type.name() + " <" + id + "> updated");
	}

	private JsonObject delete(EntityType type, JsonObject body)
	{
		Family family = session(body);
		if (family == null)
			return writeStatus(4, "Session unknown or expired");
		Long id = lng(body, "id");
		Entities store = family.entities.get(type.name());
		if (store.deleted.containsKey(id))
			return writeStatus(0, type.name() + " <" + id + "> already deleted");
		if (!store.live.containsKey(id))
			return writeStatus(3, type.name() + " <" + id + "> unknown");

		int mark = family.journal.size();
		remove(family, type, id);
		recordPushes(family, mark);
		return writeStatus(0, type.name() + " <" + id + "> deleted");
	}

	/**
	 * Deletes an object and what hangs on it: an account takes its recurrences, operations and
	 * budgets along; the operations of a deleted budget are left with budgetId -1.
	 */
	private void remove(Family family, EntityType type, long id)
	{
		Entities store = family.entities.get(type.name());
		store.deleted.put(id, store.live.remove(id));
		journal(family, type, DELETED, id);

		for (int i = TYPES.length - 1; i >= 0; i--)
		{
			EntityType other = TYPES[i];
			for (JsonObject object : new ArrayList<>(family.entities.get(other.name()).live.values()))
			{
				long objectId = lng(object, "id");
				if (type.name().equals("account") && other.hasAccount() && Long.valueOf(id).equals(lng(object, "accountId")))
				{
					remove(family, other, objectId);
				}
				else if (type.name().equals("budget") && other.hasBudget() && Long.valueOf(id).equals(lng(object, "budgetId")))
				{
					object.addProperty("budgetId", -1L);
					journal(family, other, UPDATED, objectId);
				}
			}
		}
	}

	/** The referenced account (and budget, unless -1) must be live in the family. */
	private String badReference(Family family, EntityType type, JsonObject object)
	{
		Long accountId = lng(object, "accountId");
		if (type.hasAccount() && !family.entities.get("account").live.containsKey(accountId))
			return "Account <" + accountId + "> unknown";
		Long budgetId = lng(object, "budgetId");
		if (type.hasBudget() && budgetId != null && budgetId != -1 && !family.entities.get("budget").live.containsKey(budgetId))
			return "Budget <" + budgetId + "> unknown";
		return null;
	}

	private JsonArray all(EntityType type, JsonObject body)
	{
		Family family = session(body);
		if (family == null)
			throw new HttpError(401, "Session unknown or expired");
		JsonArray list = new JsonArray();
		for (JsonObject object : family.entities.get(type.name()).live.values())
			list.add(object);
		return list;
	}

	/**
	 * The objects whose change of that action comes after requestedId, once each, in journal
	 * order: current state for INSERTED and UPDATED (objects deleted since are left out), last
	 * state for DELETED. lastSyncId is the last change seen, or requestedId when there is none.
	 */
	private JsonObject sync(EntityType type, int action, JsonObject body)
	{
		JsonObject result = new JsonObject();
		JsonArray list = new JsonArray();
		Family family = session(body);
		if (family == null)
		{
			result.addProperty("lastSyncId", -2L);
			result.add(type.listKey(), list);
			return result;
		}

		Long requested = lng(body, "requestedId");
		long from = requested == null ? -1 : requested;
		long last = from;
		Entities store = family.entities.get(type.name());
		Set<Long> seen = new LinkedHashSet<>();
		for (Change change : family.journal)
		{
			if (change.type() != type || change.action() != action || change.syncId() <= from)
				continue;
			last = change.syncId();
			JsonObject object = action == DELETED ? store.deleted.get(change.objectId()) : store.live.get(change.objectId());
			if (object != null && seen.add(change.objectId()))
				list.add(object);
		}
		result.addProperty("lastSyncId", last);
		result.add(type.listKey(), list);
		return result;
	}

	private void journal(Family family, EntityType type, int action, long objectId)
	{
		family.journal.add(new Change(nextSyncId++, type, action, objectId));
	}

	/** One push per (object type, action) among the changes since mark, to the family's devices. */
	private void recordPushes(Family family, int mark)
	{
		List<String> tokens = new ArrayList<>();
		for (Map.Entry<String, Device> device : devices.entrySet())
		{
			if (device.getValue().familyEmail().equals(family.email))
				tokens.add(device.getKey());
		}
		Set<String> done = new LinkedHashSet<>();
		for (Change change : family.journal.subList(mark, family.journal.size()))
		{
			if (done.add(change.type().name() + change.action()))
				pushes.add(new Push(family.email, change.action(), change.type().objectType(), tokens));
		}
	}

	// ---------------------------------------------------------------------------------------------
	// JSON helpers
	// ---------------------------------------------------------------------------------------------

	private static JsonObject status(int code, String message)
	{
		JsonObject status = new JsonObject();
		status.addProperty("code", code);
		status.addProperty("message", message);
		return status;
	}

	private static JsonObject writeStatus(int code, String message)
	{
		JsonObject status = status(code, message);
		status.add("generatedId", new JsonArray());
		return status;
	}

	private static String str(JsonObject object, String key)
	{
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsString();
	}

	private static Long lng(JsonObject object, String key)
	{
		JsonElement value = object.get(key);
		return value == null || value.isJsonNull() ? null : value.getAsLong();
	}
}
