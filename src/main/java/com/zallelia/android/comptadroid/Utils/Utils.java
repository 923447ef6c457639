/*
 * Gathers static helpers used across the app: a toast shortcut, decimal rounding, accent stripping
 * and a network check that respects the mobile-sync preference. It also holds a pass that stamps
 * the current year on year-less records and queues them for the API. Nested classes convert
 * between stored integers, enum constants and display strings, and most fall back to a default on
 * out-of-range input. The total formatter and its parser share a '<sign> <amount> <currency>' text
 * layout.
 */
package com.zallelia.android.comptadroid.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.zallelia.android.comptadroid.DAO.ApiQueueDAO;
import com.zallelia.android.comptadroid.DAO.BudgetDAO;
import com.zallelia.android.comptadroid.DAO.OperationDAO;
import com.zallelia.android.comptadroid.R;
import com.zallelia.android.comptadroid.api.tasks.PushQueuedDataToApi;
import com.zallelia.android.comptadroid.constantes.EAccountType;
import com.zallelia.android.comptadroid.constantes.EApiActionType;
import com.zallelia.android.comptadroid.constantes.EApiObjectType;
import com.zallelia.android.comptadroid.constantes.ECategoryType;
import com.zallelia.android.comptadroid.constantes.EOperationType;
import com.zallelia.android.comptadroid.constantes.EPaymentMethod;
import com.zallelia.android.comptadroid.constantes.ESorterType;
import com.zallelia.android.comptadroid.model.ApiQueueItem;
import com.zallelia.android.comptadroid.model.Budget;
import com.zallelia.android.comptadroid.model.StandardOperation;
import com.zallelia.android.comptadroid.singletons.Resources;

import java.math.BigDecimal;
import java.text.Normalizer;
import java.util.List;

public class Utils {

    /**
     * Generate a Toast object
     * @param c Context
     * @param message Message
     */
    public static void generateToast(Context c, String message) {
        Toast toast = Toast.makeText(c, message, Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Round a float to 2 decimals
     * @param f a Float
     * @return The rounded float
     */
    public static float roundFloat(float f) {
        // Going through Float.toString rounds the printed decimal, not the binary value: 2.675f is
        // stored slightly below 2.675 but prints as "2.675", so HALF_UP gives 2.68. The result is
        // converted back to float and may not be exact.
        BigDecimal bd = new BigDecimal(Float.toString(f));
        bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    public static String stripAccents(String s)
    {
        if(s == null || s.isEmpty())
            return s;

        // NFD splits accented letters into a base letter plus combining marks, so "é" becomes "e"
        // and an accent, and the next line removes every non-ASCII char. Letters with no
        // decomposition, such as "ß", are removed entirely.
        s = Normalizer.normalize(s, Normalizer.Form.NFD);
        s = s.replaceAll("[^\\p{ASCII}]", "");
        return s;
    }

    /**
     * Scan if a network is available. In the case it is, internet access is allowed AND
     * (autorisation for mobile sync) OR (Wifi network)
     * @param context current context
     * @return true if network is available, false in other way
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean available = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network.
        if (netInfo != null && netInfo.isConnected()) {
            boolean syncOverMobile = PreferenceManager.getDefaultSharedPreferences(context).getBoolean("sp_fmode_sync_mobile", false);
            // Wi-Fi is always accepted; any other connected type, mobile included, counts only
            // when the sp_fmode_sync_mobile preference is true (default false).
            if(syncOverMobile || netInfo.getType() == ConnectivityManager.TYPE_WIFI)
                available = true;
        }
        return available;
    }

    /**
     * Set the current year to every budget and operation having no year, and queue them for the API
     * @param ctx context
     */
    public static void setYearToEverything(Context ctx) {
        // Only done when network is available
        if(isNetworkAvailable(ctx)) {
            // Without a network the method does nothing, so year-less records stay untouched until
            // a later call finds one.
            OperationDAO operationDAO = Resources.getInstance(ctx).getOperationDAO();
            BudgetDAO budgetDAO = Resources.getInstance(ctx).getBudgetDAO();
            ApiQueueDAO queueDAO = Resources.getInstance(ctx).getApiQueueDAO();
            List<StandardOperation> operations = operationDAO.getAllOperations();
            List<Budget> budgets = budgetDAO.getAllBudgets();
            Logger logger = new Logger(ctx, Utils.class);

            for (StandardOperation o : operations) {
                // A year of 0 marks a record with no year; records with any other year are left
                // alone.
                if (o.getYear() == 0) {
                    logger.info("Updating year of Operation <" + o.getLibele() + "> to 2016");
                    o.setYear(Resources.getInstance(ctx).getCurrent_year());
                    operationDAO.update(o);
                    // Each updated operation is queued as UPDATED under its id after the local
                    // update.
                    ApiQueueItem item = new ApiQueueItem(0L, EApiActionType.UPDATED, EApiObjectType.OPERATION, o.getId(), true);
                    queueDAO.insert(item);
                }
            }

            for(Budget b: budgets) {
                if(b.get_year() == 0) {
                    logger.info("Updating year of Budget <" + b.getName() + "> to 2016");
                    b.set_year(Resources.getInstance(ctx).getCurrent_year());
                    budgetDAO.update(b);
                    ApiQueueItem item = new ApiQueueItem(0L, EApiActionType.UPDATED, EApiObjectType.BUDGET, b.get_id(), true);
                    queueDAO.insert(item);
                }
            }

            // We then push all data to the API
            PushQueuedDataToApi task = new PushQueuedDataToApi(ctx);
            // The push task is started after both loops, even when no record was changed.
            task.execute();
        }
    }

    public static class Month {
        public static String monthNumberToString(Context ctx, int month) {
            String[] months = ctx.getResources().getStringArray(R.array.month_name);
            // Only 0 to 11 index the month_name array; for example, 12 or -1 returns "ERROR".
            if (month >= 0 && month < 12) {
                return months[month];
            } else {
                return "ERROR";
            }
        }

        public static int monthNameToIndex(Context ctx, String month) {
            String[] months = ctx.getResources().getStringArray(R.array.month_name);
            // Uses an exact, case-sensitive comparison. The first match wins, and an unknown name
            // returns 0, the same as the first month.
            for(int i = 0; i < months.length; i++)
                if(months[i].equals(month))
                    return i;
            return 0;
        }
    }

    public static class Account {
        public static EAccountType accountIntegerTypeToEnum(int account) {
            EAccountType types[] = EAccountType.values();
            // The integer is an enum ordinal; out-of-range values map to NONE.
            if(account >= 0 && account < types.length) {
                return types[account];
            } else {
                return EAccountType.NONE;
            }
        }

        public static String accountIntegerTypeToString(Context ctx, EAccountType accountType) {
            // Uses getValue, not the ordinal, to index account_types. A value of -1 yields an
            // empty string, and any other value must be a valid array index.
            int accType = accountType.getValue();
            String[] accounts = ctx.getResources().getStringArray(R.array.account_types);
            if(accType == -1)
                return "";
            else
                return accounts[accType];
        }
    }

    public static class PaymentMethod {
        public static EPaymentMethod paymentMethodIntegerTypeToEnum(int pm) {
            EPaymentMethod[] methods = EPaymentMethod.values();
            if(pm >= 0 && pm < methods.length) {
                return methods[pm];
            } else {
                return EPaymentMethod.NONE;
            }
        }

        public static EPaymentMethod stringToPaymentMethod(String payment_method) {
            if(payment_method == null)
                return EPaymentMethod.NONE;

            EPaymentMethod pm;
            // Each constant's toString is compared with exact equals, so unknown or differently
            // cased text gives NONE, as null does above.
            if(payment_method.equals(EPaymentMethod.CREDIT_CARD.toString()))
                pm = EPaymentMethod.CREDIT_CARD;
            else if(payment_method.equals(EPaymentMethod.CASH.toString()))
                pm = EPaymentMethod.CASH;
            else if(payment_method.equals(EPaymentMethod.BANK_CHECK.toString()))
                pm = EPaymentMethod.BANK_CHECK;
            else if(payment_method.equals(EPaymentMethod.BANK_TRANSFER.toString()))
                pm = EPaymentMethod.BANK_TRANSFER;
            else
                pm = EPaymentMethod.NONE;

            return pm;
        }
    }

    public static class Category {
        public static ECategoryType categoryIntegerTypeToEnum(int cat) {
            ECategoryType[] categories = ECategoryType.values();

            // Out-of-range ordinals give NONE.
            return (cat >= 0 && cat < categories.length) ?  categories[cat] : ECategoryType.NONE;
        }
    }

    public static class Sorter {
        public static ESorterType sorterIntegerTypeToEnum(int sorter) {
            ESorterType[] sorters = ESorterType.values();
            // Out-of-range ordinals fall back to OPERATION_DEFAULT rather than an error.
            return (sorter >= 0 && sorter < sorters.length) ?  sorters[sorter] : ESorterType.OPERATION_DEFAULT;
        }
    }

    public static class Total {

        public static String totalToString(float tot, float tot_preleve, EOperationType opt, String currency) {
            // Rounds to cents as doubles before either format is chosen, e.g. 3.14159 → 314.159 →
            // 314 → 3.14.
            double totPreleve = Math.round(tot_preleve *100.0)/100.0;
            double totReal = Math.round(tot * 100.0)/100.0;

            // Only OPERATION and RECCURENCE produce text; any other type returns an empty string.
            if(opt.equals(EOperationType.OPERATION))
                return totalForOperation( totReal, totPreleve, currency);
            else if(opt.equals(EOperationType.RECCURENCE))
                return totalForRecurrence( totReal, totPreleve, currency);
            else
                return "";
        }

        private static String totalForOperation(double tot_reel, double tot_preleve, String currency) {
            String ret = "";

            // The sign is written separately and the absolute value formatted, so -5.5 with "EUR"
            // gives "- 5.50 EUR". String.format uses the default locale for the decimal separator.
            if(tot_reel >= 0)
                ret += "+ " + String.format("%.2f", tot_reel) + " " +currency;
            else
                ret += "- " + String.format("%.2f", -tot_reel) + " " +currency;

            // Appends the second total in parentheses with the same sign rule, so real 10 and
            // second total -3 give "+ 10.00 EUR (- 3.00 EUR)".
            ret += (tot_preleve >= 0 ? (" (+ "+ String.format("%.2f", tot_preleve)): (" (- "+ String.format("%.2f", -tot_preleve))) + " " + currency + ")";
            return ret;
        }

        private static String totalForRecurrence(double tot_reel, double tot_preleve, String currency) {
            String ret = "";

            if(tot_reel >= 0)
                ret += "+ " + String.format("%.2f", tot_reel) + " " + currency;
            else
                ret += "- " + String.format("%.2f", -tot_reel) + " " + currency;

            // Only the real total appears for recurrences.
            return ret;
        }

        public static float parseMontant(String s) {
            // Expects the '<sign> <amount>' layout written above: "- 5.50 EUR" parses 5.50 from
            // token 1 and then negates it. Text without a space throws
            // ArrayIndexOutOfBoundsException, and a non-numeric amount throws
            // NumberFormatException.
            float ret = Float.parseFloat(s.split(" ")[1]);
            if(s.split(" ")[0].equals("-"))
                    ret = -ret;
            return ret;
        }
    }

    public static class Api {
        public static EApiActionType apiActionIntegerTypeToEnum(int type) {
            EApiActionType[] types = EApiActionType.values();
            // Out-of-range values default to INSERTED.
            return (type >= 0 && type < types.length) ? types[type] : EApiActionType.INSERTED;
        }

        public static EApiObjectType apiObjectIntegerTypeToEnum(int type) {
            EApiObjectType[] types = EApiObjectType.values();
            // Out-of-range values default to ACCOUNT.
            return (type >= 0 && type < types.length) ? types[type] : EApiObjectType.ACCOUNT;
        }
    }
}
