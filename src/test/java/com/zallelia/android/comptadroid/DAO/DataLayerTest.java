/*
 * Each test writes rows through a DAO from Resources, reads them back, updates and deletes them,
 * and checks what storing does to the values. An operation or budget inserted with year 0 reads
 * back with the ledger year set before each test, and their month and account queries leave out
 * rows of other years. A row counts as unsynced until it has a guid, so setting one takes it out
 * of the unsynced list. AppTestCase's reset runs before setYear, so each test starts from a fresh
 * Resources that then gets 2024.
 */
package com.zallelia.android.comptadroid.DAO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zallelia.android.comptadroid.AppTestCase;
import com.zallelia.android.comptadroid.constantes.EAccountType;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.model.Account;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.Category;
import com.zallelia.android.comptadroid.model.NotificationItem;
import com.zallelia.android.comptadroid.model.RecurrenceOperation;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.model.SubCategory;

import org.junit.Before;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * The local database as the app uses it: through Resources and its DAOs, in the ledger year MainActivity sets.
 */
public class DataLayerTest extends AppTestCase {

	/**
	 * A fixed ledger year that hides AppTestCase's current-year YEAR, so YEAR - 1 always names a
	 * second, distinct stored year.
	 */
	private static final int YEAR = 2024;

	@Before
	public void setYear() {
		resources().setCurrent_year(YEAR);
	}

	/**
	 * Inserts an unpointed cash operation; year 0 reads back as the ledger year, and the returned
	 * object carries the id that the tests compare against.
	 */
	private StandardOperation operation(int month, String label, float amount, long accountId, int year) {
		StandardOperation o = new StandardOperation(0, month, label, amount, 0);
		o.setPaymentMethod(EPaymentMethod.CASH);
		o.setAccount_id(accountId);
		o.setYear(year);
		return resources().getOperationDAO().insert(o);
	}

	/**
	 * Same for a budget named Food of 100, whose current amount starts at the full amount.
	 */
	private Budget budget(int month, long accountId, int year) {
		Budget b = new Budget(0, "Food", month, 100f, 100f, accountId);
		b.set_year(year);
		return resources().getBudgetDAO().insert(b);
	}

	@Test
	public void accountIsWrittenReadUpdatedAndDeleted() {
		AccountDAO dao = resources().getAccountDAO();
		// The accented name comes back without its accent, as the next assertion shows.
		Account a = dao.insert(new Account(0, "Épargne", EAccountType.VISA));

		Account read = dao.getAccountById(a.get_id());
		assertEquals("Epargne", read.get_name());
		assertEquals(EAccountType.VISA, read.get_type());
		// The new account has no guid yet, so it is the one unsynced row.
		assertEquals(1, dao.getAllUnsyncedAccounts().size());

		read.set_name("Joint");
		read.set_type(EAccountType.PAYPAL);
		read.setGuid(42);
		dao.update(read);
		read = dao.getAccountByGUID(42);
		assertEquals(a.get_id(), read.get_id());
		assertEquals("Joint", read.get_name());
		assertEquals(EAccountType.PAYPAL, read.get_type());
		// Guid 42 marks the account as synced, and the lookup by guid found the same local id.
		assertTrue(dao.getAllUnsyncedAccounts().isEmpty());

		// An account with a guid already stored is not inserted twice.
		Account copy = new Account(0, "Joint", EAccountType.PAYPAL);
		copy.setGuid(42);
		dao.insert(copy);
		assertEquals(1, dao.getAllAccounts().size());

		dao.delete(read);
		assertNull(dao.getAccountById(a.get_id()));
		assertTrue(dao.getAllAccounts().isEmpty());
	}

	@Test
	public void operationIsWrittenReadUpdatedAndDeletedAndSelectedByMonthAccountAndYear() {
		OperationDAO dao = resources().getOperationDAO();
		String today = new SimpleDateFormat("dd/MM/yyyy").format(new Date());
		// Of the four rows, only this one is in month 3, account 1 and the ledger year; each of
		// the others differs in exactly one of the three.
		StandardOperation o = operation(3, "Café", -12.5f, 1, 0);
		operation(3, "other account", 5f, 2, 0);
		operation(4, "other month", 5f, 1, 0);
		operation(3, "other year", 5f, 1, YEAR - 1);

		assertEquals(1, dao.getAllOperationForMonth(3, 1).size());
		// Account 1 has Café and other month in 2024, while other year is left out; the unsynced
		// list ignores years and counts all four.
		assertEquals(2, dao.getAllOperationForAccount(1).size());
		assertEquals(4, dao.getAllUnsyncedOperations().size());
		StandardOperation read = dao.getAllOperationForMonth(3, 1).get(0);
		assertEquals(o.getId(), read.getId());
		assertEquals("Cafe", read.getLibele());
		assertEquals(-12.5f, read.getMontantAsFloat(), 0f);
		assertEquals(EPaymentMethod.CASH, read.getPaymentMethod());
		// Unpointed defaults: pointed is 0 with "--" as its timestamp, the creation date is today,
		// and the budget id is -1.
		assertEquals(0, read.getPreleve());
		assertEquals("--", read.getPreleve_ts());
		assertEquals(today, read.getCreated_ts());
		assertEquals(-1L, read.getBudget_id());
		assertEquals(YEAR, read.getYear());

		// Pointing it stamps today's date; a budget link and a guid are kept.
		read.setPreleve(1);
		read.setBudget_id(5);
		read.setGuid(7);
		dao.update(read);
		read = dao.getOperationByGUID(7L);
		assertEquals(1, read.getPreleve());
		assertEquals(today, read.getPreleve_ts());
		assertEquals(5L, read.getBudget_id());
		// Only the row that got guid 7 left the unsynced list, taking it from 4 to 3.
		assertEquals(3, dao.getAllUnsyncedOperations().size());

		// Delete goes by local id; the empty month query afterwards shows that no other row was in
		// month 3 of account 1.
		dao.delete(o.getId());
		assertNull(dao.getOperationByID(o.getId()));
		assertTrue(dao.getAllOperationForMonth(3, 1).isEmpty());
	}

	@Test
	public void recurrenceIsWrittenReadUpdatedAndDeleted() {
		RecurrenceDAO dao = resources().getRecurrenceDAO();
		RecurrenceOperation r = new RecurrenceOperation(0, "Rent", -700f, 0);
		r.setAccount_id(2);
		dao.insert(r);
		// Salary is not given account 2, so getAllRecurrences(2) finds Rent alone.
		dao.insert(new RecurrenceOperation(0, "Salary", 2000f, 1));

		assertEquals(1, dao.getAllRecurrences(2).size());
		assertEquals(2, dao.getAllUnsyncedRecurrences().size());
		RecurrenceOperation read = dao.getRecurrenceById(r.getId());
		assertEquals("Rent", read.getLibele());
		assertEquals(-700f, read.getMontantAsFloat(), 0f);
		assertEquals(2L, read.getAccount_id());

		// updateRecurrence takes the amount as text: "-750" reads back as -750f.
		read.updateRecurrence("Rent flat", "-750");
		read.setGuid(3);
		dao.update(read);
		read = dao.getRecurrenceByGUID(3L);
		assertEquals(r.getId(), read.getId());
		assertEquals("Rent flat", read.getLibele());
		assertEquals(-750f, read.getMontantAsFloat(), 0f);
		// Guid 3 leaves Salary as the only unsynced recurrence.
		assertEquals(1, dao.getAllUnsyncedRecurrences().size());

		dao.delete(r.getId());
		assertNull(dao.getRecurrenceById(r.getId()));
		assertTrue(dao.getAllRecurrences(2).isEmpty());
	}

	@Test
	public void budgetIsWrittenReadUpdatedAndDeletedAndSelectedByMonthAccountAndYear() {
		BudgetDAO dao = resources().getBudgetDAO();
		// Same pattern as the operations: b alone is in month 3, account 1 and 2024, account 1 has
		// two budgets in 2024, and all four are unsynced.
		Budget b = budget(3, 1, 0);
		budget(4, 1, 0);
		budget(3, 2, 0);
		budget(3, 1, YEAR - 1);

		assertEquals(1, dao.getAllBudgetForMonth(3, 1).size());
		assertEquals(2, dao.getAllBudgetForAccount(1).size());
		assertEquals(4, dao.getAllUnsyncedBudget().size());
		Budget read = dao.getBudgetByID(b.get_id());
		assertEquals("Food", read.getName());
		assertEquals(YEAR, read.get_year());

		// consume lowers the current amount from 100 to 60 and leaves the budgeted amount at 100.
		read.consume(40f);
		read.setGuid(9);
		dao.update(read);
		read = dao.getBudgetByGUID(9);
		assertEquals(b.get_id(), read.get_id());
		assertEquals(60f, read.getCurrentAmount(), 0f);
		assertEquals(100f, read.getAmount(), 0f);
		assertEquals(3, dao.getAllUnsyncedBudget().size());

		dao.delete(read);
		assertNull(dao.getBudgetByID(b.get_id()));
	}

	@Test
	public void subCategoryIsUpdatedAndDeletedByItsOwnId() {
		SubCategoryDAO dao = resources().getSubCategoryDAO();
		SubCategory market = dao.insert(new SubCategory(ECategoryType.FOOD, 0L, "Market"));
		dao.insert(new SubCategory(ECategoryType.FOOD, 0L, "Bakery"));
		// Rows come back in insertion order, so index 1 is Bakery, which gets guid 7 before Market
		// is deleted.
		SubCategory read = (SubCategory) dao.getAllSubCategories().get(1);
		read.setGUID(7L);
		dao.update(read);
		// Both rows share FOOD and 0L, so Bakery surviving with its guid shows the delete matched
		// Market's own id.
		dao.delete(market);

		List<Category> all = dao.getAllSubCategories();
		assertEquals(1, all.size());
		assertEquals("Bakery", all.get(0).getCategoryName());
		assertEquals(7L, (long) all.get(0).getGUID());
	}

	@Test
	public void apiQueueAndNotificationItemsRoundTrip() {
		ApiQueueDAO queue = resources().getApiQueueDAO();
		queue.insert(new ApiQueueItem(0, EApiActionType.UPDATED, EApiObjectType.BUDGET, 5, true));
		// A second action on the same object is not queued.
		queue.insert(new ApiQueueItem(0, EApiActionType.DELETED, EApiObjectType.BUDGET, 5, true));

		// The DELETED insert was dropped, so the single item keeps UPDATED until update changes
		// it.
		assertEquals(1, queue.getAll().size());
		ApiQueueItem item = queue.getApiQueueItemByObjectID(5L, EApiObjectType.BUDGET);
		assertEquals(EApiActionType.UPDATED, item.get_action());
		assertEquals(EApiObjectType.BUDGET, item.get_object_type());
		assertTrue(item.is_is_oid_local());

		item.set_action(EApiActionType.DELETED);
		item.set_is_oid_local(false);
		queue.update(item);
		item = queue.getAll().get(0);
		assertEquals(EApiActionType.DELETED, item.get_action());
		assertFalse(item.is_is_oid_local());

		queue.delete(item);
		assertTrue(queue.getAll().isEmpty());

		NotificationDAO notifications = resources().getNotificationDAO();
		NotificationItem first = new NotificationItem(-1L, "2 operations added");
		// Existence is checked by text: further down, a new item with the same text is found.
		assertFalse(notifications.notificationItemExistsInDB(first));
		notifications.insert(first);
		notifications.insert(new NotificationItem(-1L, "1 operation removed"));
		assertTrue(notifications.notificationItemExistsInDB(new NotificationItem(-1L, "2 operations added")));
		// Notifications come back in insertion order, with the second one at index 1.
		assertEquals("1 operation removed", notifications.getNotificationItems().get(1).getText());

		notifications.clearTable();
		assertTrue(notifications.getNotificationItems().isEmpty());
		// After clearTable, first is no longer found either.
		assertFalse(notifications.notificationItemExistsInDB(first));
	}
}
