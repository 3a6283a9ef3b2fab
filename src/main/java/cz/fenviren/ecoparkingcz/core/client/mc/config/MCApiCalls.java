/*
 * Client for a remote server whose address comes from PrefUtils; it exposes both blocking fetch
 * calls and fire-and-forget write calls. Each blocking method builds a form-encoded POST whose
 * "service" parameter names the operation, runs it on a fresh DefaultHttpClient and parses the
 * body with the shared PARSER, logging any exception and returning null or false. Write methods
 * clone cached Bill data, convert it with Converter, serialize a request object to JSON and wrap
 * it in a NetworkRequest that is handed to sendRequestAsync. A static queue guarded by a
 * ReentrantLock holds pending NetworkRequests, which executePendingTransactions drains while the
 * network reports online.
 */
package cz.fenviren.ecoparkingcz.core.client.mc.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.cache.AppCache;
import cz.fenviren.ecoparkingcz.core.client.NetworkingUtils;
import cz.fenviren.ecoparkingcz.core.client.mc.request.AddBillItemsRequest;
import cz.fenviren.ecoparkingcz.core.client.mc.request.CancelBillItemsRequest;
import cz.fenviren.ecoparkingcz.core.client.mc.request.CreateBillRequest;
import cz.fenviren.ecoparkingcz.core.client.mc.request.NetworkRequest;
import cz.fenviren.ecoparkingcz.core.client.mc.request.paying.PayBillRequest;
import cz.fenviren.ecoparkingcz.core.client.mc.request.paying.PaySplitRequest;
import cz.fenviren.ecoparkingcz.core.client.mc.request.print.SetPrintRequest;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.AddBillItemsResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.BillItemsResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.BillsResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.GroupsResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.PriceListResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.RunningWorkShiftResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.SectionsResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.UserLoginResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.UsersResponse;
import cz.fenviren.ecoparkingcz.core.client.mc.response.http.VatsResponse;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.Bill;
import cz.fenviren.ecoparkingcz.core.database.entity.bill.BillItem;
import cz.fenviren.ecoparkingcz.core.database.entity.user.User;
import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.utils.api.Converter;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class MCApiCalls {

    /**
     * Expects an English month abbreviation, a 12-hour clock and an AM/PM marker; the fixed
     * English locale keeps month names and markers matching whatever the device locale is.
     */
    private static final SimpleDateFormat DATE_FORMAT_1 = new SimpleDateFormat("MMM dd, yyyy hh:mm:ss aa", Locale.ENGLISH);
    /**
     * Numeric year-month-day with a 24-hour clock, the second pattern tried when the first one
     * fails.
     */
    private static final SimpleDateFormat DATE_FORMAT_2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
    /**
     * List order is the order in which the Date deserializer tries the patterns; the static block
     * below fills it.
     */
    private static List<SimpleDateFormat> sSimpleDateFormats = new ArrayList<>();
    /**
     * Guards sOfflineRequests during both queueing and draining, so one thread's drain loop cannot
     * interleave with another thread's add.
     */
    private static ReentrantLock sOfflineLock = new ReentrantLock();
    /**
     * FIFO queue: poll in executePendingTransactions returns requests in the order they were
     * added.
     */
    private static BlockingQueue<NetworkRequest> sOfflineRequests = new LinkedBlockingDeque<>();

    static {
        // DATE_FORMAT_1 goes first, so a string that fits both patterns is read with the 12-hour
        // pattern.
        sSimpleDateFormats.add(DATE_FORMAT_1);
        sSimpleDateFormats.add(DATE_FORMAT_2);
    }


    /**
     * Key holds the form and query parameter names, and Value holds the operation names sent under
     * the "service" key.
     */
    public static final class ApiConstants {
        public static final class Key {
            public static final String SERVICE = "service";
            public static final String M_BILL_ID = "mBillID";
            public static final String BILL_ID = "billID";
            public static final String USER_ID = "userID";
            public static final String GCM_ID = "gcmId";
            public static final String USER_NAME = "login";
            public static final String USER_PASSWORD = "password";
        }

        public static final class Value {
            public static final String GET_BILLS = "getBills";
            public static final String GET_BILL = "getBill";

            public static final String GET_BILL_ITEMS = "getBillItems";
            public static final String ADD_BILL_ITEMS = "addBillItems";
            public static final String CANCEL_BILL_ITEM = "delBillItems";

            public static final String BILL_CREATE = "addBill";
            public static final String BILL_PAY = "payBill";
            public static final String BILL_SPLIT = "paySplit";
            public static final String LOCK_BILL = "lockBill";
            public static final String UNLOCK_BILL = "unlockBill";

            public static final String GET_PRICELIST_ITEMS = "getItems";
            public static final String GET_SECTIONS = "getSections";
            public static final String GET_VATS = "getVats";
            public static final String GET_GROUPS = "getGroups";

            public static final String GET_USERS = "getUsers";
            public static final String LOGIN_USER = "isUser";
            public static final String IS_RUNNING_WORK_SHIFT = "isSmena";
            public static final String LOGOUT_USER = "outUser";
            public static final String GET_CUSTOMERS_CARDS = "getCustomerCards";
            public static final String GET_CUSTOMERS = "getCustomers";

            public static final String SET_PRINT = "setPrint";
            public static final String PRINT_ORDER = "printOrder";

            public static final String REGISTER_GCM_ID = "registerGcmId";
            public static final String UN_REGISTER_GCM_ID = "delUser";
        }
    }

    private static final Gson PARSER = new GsonBuilder()
            .registerTypeAdapter(Date.class, new JsonDeserializer<Date>() {
                // Any JSON element mapped to a java.util.Date field passes through this method.
                @Override
                public Date deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
                    // Returns the result of the first format that parses; a ParseException, or an
                    // exception from getAsString on a non-primitive element, is swallowed and the
                    // next format is tried.
                    for (SimpleDateFormat simpleDateFormat : sSimpleDateFormats) {
                        try {
                            return simpleDateFormat.parse(json.getAsString());
                        } catch (Exception ignored) {}
                    }

                    // When no format matches, the field is set to null instead of failing the
                    // whole response.
                    App.log("WRONG_BEHAVIOUR", " cannot parse given date");
                    return null;
                }
            })
            .excludeFieldsWithoutExposeAnnotation()
            .create();


    /**
     * Returns null when the request, the read or the parse throws, so callers must check for null.
     */
    public static UsersResponse getUsers() {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(PrefUtils.getMCServerAddress());

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.SERVICE, ApiConstants.Value.GET_USERS));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            // The response entity is read fully into a string before parsing; a new client is
            // created on every call and nothing is kept between calls.
            String json = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
            return PARSER.fromJson(json, UsersResponse.class);
        } catch (Exception ex) {
            App.log(ex);
        }
        return null;
    }

    /**
     * Returns at once; the GCM registration id travels under the gcmId key of a query-style
     * NetworkRequest with no JSON body.
     */
    public static void sendRegistrationIdToBackend(String regId) {
        NetworkRequest request = new NetworkRequest(ApiConstants.Value.REGISTER_GCM_ID);
        request.addQuery(ApiConstants.Key.GCM_ID, regId);
        sendRequestAsync(request);
    }

    /**
     * Sends the user's name, encrypted password and the device's GCM registration id. The server's
     * user id is mapped to a local id with AppStorage.getAppId and passed to isValid. A null
     * response makes the last line throw, and that is caught like any other failure, so the method
     * then returns false.
     */
    public static boolean verifyUser(User user) {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(PrefUtils.getMCServerAddress());

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.SERVICE, ApiConstants.Value.LOGIN_USER));
            nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.USER_NAME, user.getName()));
            nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.USER_PASSWORD, user.getEncryptedPassword()));
            nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.GCM_ID, PrefUtils.getGcmPropertyRegId()));

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String json = EntityUtils.toString(httpClient.execute(httpPost).getEntity());

            UserLoginResponse response = PARSER.fromJson(json, UserLoginResponse.class);

            // A login counts as valid only as isValid judges it against the mapped local id.
            return response.isValid(AppStorage.getAppId(response.getId()));

        } catch (Exception ex) {
            App.log(ex);
        }

        return false;
    }

    /**
     * A null user makes this a no-op; otherwise the user's local id is translated to the
     * server-side id before it is sent together with the GCM registration id.
     */
    public static void logout(User user) {
        if (user == null) {
            return;
        }
        NetworkRequest request = new NetworkRequest(ApiConstants.Value.LOGOUT_USER);
        request.addQuery(ApiConstants.Key.USER_ID, String.valueOf(AppStorage.getExternalId(user.getId())));
        request.addQuery(ApiConstants.Key.GCM_ID, PrefUtils.getGcmPropertyRegId());
        sendRequestAsync(request);
    }

    /**
     * Asks the server whether a work shift is open and records the server's shift id locally
     * before returning the response's validity; any failure returns false without recording
     * anything.
     */
    public static boolean isWorkShiftRunning() {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(PrefUtils.getMCServerAddress());

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.SERVICE, ApiConstants.Value.IS_RUNNING_WORK_SHIFT));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String json = EntityUtils.toString(httpClient.execute(httpPost).getEntity());

            RunningWorkShiftResponse response = PARSER.fromJson(json, RunningWorkShiftResponse.class);
            // startShift runs before isValid is checked, so the local shift is started with
            // whatever id the response carries.
            AppStorage.WorkShiftHandler.startShift(AppStorage.getAppId(response.getId()));
            return response.isValid();
        } catch (Exception ex) {
            App.log(ex);
        }

        return false;
    }


    /**
     * Null or empty input sends nothing. The bill is looked up in AppCache through the first item
     * of the reversed list, that is the last item passed in, so all items are expected to share
     * one bill; if the bill is not cached, the clone call throws a NullPointerException to the
     * caller.
     */
    public static void addBillItemsAsync(List<BillItem> items, boolean suppressPrint) {
        if (items == null || items.size() == 0) {
            return;
        }
        // items are sent in reverse order
        final List<BillItem> billItems = new ArrayList<>();
        // Example: items [A, B, C] are copied as [C, B, A], and C's bill id then selects the bill.
        for (int i = items.size() - 1; i >= 0; --i) {
            billItems.add(items.get(i));
        }
        AddBillItemsRequest r = new AddBillItemsRequest();
        r.setBillItems(billItems);
        final int billID = AppStorage.getAppId(billItems.get(0).getBillID());
        final Bill billApp = AppCache.BillHandler.getBill(billID);

        // The cached bill is cloned so that setting the print flag for this request leaves
        // AppCache untouched.
        Bill bill = billApp.clone();
        if (suppressPrint) {
            bill.setPrint(false);
        } else {
            bill.setPrint(true);
        }

        // The request carries the converted copy of the bill, with its print flag set from
        // suppressPrint.
        final Bill billRestZ = Converter.convertTo(bill);
        r.setBill(billRestZ);
        String json = PARSER.toJson(r);
        NetworkRequest request = new NetworkRequest(ApiConstants.Value.ADD_BILL_ITEMS, json);
        // Runs once the request has produced its loaded data. Each returned item is converted in
        // place, then the sent items are deleted and the whole bill's items are cleared before the
        // server's list is added, so the server's list replaces the local one instead of being
        // appended to it. Any exception is logged and the cache may be left partly updated.
        request.setAfterExecuted(new Runnable() {
            @Override
            public void run() {
                try {
                    AddBillItemsResponse response = MCApiCalls.getParser().fromJson(request.getLoadedData(), AddBillItemsResponse.class);
                    for (BillItem billItem : response.getBillItems()) {
                        Converter.convertFrom(billItem);
                    }
                    AppCache.BillItemHandler.delete(billItems);
                    AppCache.BillItemHandler.clearBill(billID);
                    AppCache.BillItemHandler.add(response.getBillItems());
                } catch (Exception ex) {
                    App.log(ex);
                }
            }
        });
        sendRequestAsync(request);
    }

    /**
     * The converted bill is stamped with the server-side id of the logged-in user, so
     * PrefUtils.getLoggedUser must not return null here.
     */
    public static void createNewBillAsync(Bill billApp) {
        Bill billRestZ = Converter.convertTo(billApp);
        billRestZ.setUserId(AppStorage.getExternalId(PrefUtils.getLoggedUser().getId()));
        sendRequestAsync(new NetworkRequest(ApiConstants.Value.BILL_CREATE, getParser().toJson(new CreateBillRequest(billRestZ))));
    }

    /**
     * Cancels amount units of one cached bill item. The item and its bill must both be in
     * AppCache, otherwise a NullPointerException reaches the caller. The bill is cloned before
     * conversion, so the cache stays unchanged.
     */
    public static void cancelItem(int itemAppId, int amount) {
        BillItem billItem = AppCache.BillItemHandler.getItem(itemAppId);
        Bill bill = AppCache.BillHandler.getBill(billItem.getBillID());
        Bill billRestZ = Converter.convertTo(bill.clone());

        // The API copy takes the server-side item id and the cancelled amount; for example, amount
        // 2 becomes BigDecimal("2") and cancelled becomes true.
        BillItem r = billItem.cloneForApiRequest();
        r.setBillItemID(AppStorage.getExternalId(itemAppId));
        r.setAmount(new BigDecimal(String.valueOf(amount)));
        r.setCancelled(true);

        String json = getParser().toJson(new CancelBillItemsRequest(r, billRestZ));
        sendRequestAsync(new NetworkRequest(ApiConstants.Value.CANCEL_BILL_ITEM, json));
    }

    /**
     * Same request pattern as getUsers with the getGroups service; returns null on any failure.
     */
    public static GroupsResponse getGroups() {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(PrefUtils.getMCServerAddress());

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.SERVICE, ApiConstants.Value.GET_GROUPS));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String json = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
            return PARSER.fromJson(json, GroupsResponse.class);
        } catch (Exception ex) {
            App.log(ex);
        }

        return null;
    }

    /**
     * Fetches VAT data with the getVats service; returns null on any failure.
     */
    public static VatsResponse getVats() {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(PrefUtils.getMCServerAddress());

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.SERVICE, ApiConstants.Value.GET_VATS));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String json = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
            return PARSER.fromJson(json, VatsResponse.class);
        } catch (Exception ex) {
            App.log(ex);
        }

        return null;
    }

    /**
     * Fetches price-list items; the raw body is logged under DOWNLOAD before parsing, and any
     * failure returns null.
     */
    public static PriceListResponse getPriceListItems() {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(PrefUtils.getMCServerAddress());

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.SERVICE, ApiConstants.Value.GET_PRICELIST_ITEMS));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String json = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
            App.log("DOWNLOAD", json);
            return PARSER.fromJson(json, PriceListResponse.class);
        } catch (Exception ex) {
            App.log(ex);
        }

        return null;
    }

    /**
     * Fetches sections; the raw body is logged under DOWNLOAD before parsing, and any failure
     * returns null.
     */
    public static SectionsResponse getSections() {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(PrefUtils.getMCServerAddress());

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.SERVICE, ApiConstants.Value.GET_SECTIONS));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String json = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
            App.log("DOWNLOAD", json);
            return PARSER.fromJson(json, SectionsResponse.class);
        } catch (Exception ex) {
            App.log(ex);
        }

        return null;
    }


    /**
     * Takes the bill's server-side id, not the local one, and sends it under the mBillID key;
     * returns null when any step throws.
     */
    public static BillItemsResponse getBillItems(int billExternalID) {
        try {
            HttpClient httpClient = new DefaultHttpClient();

            HttpPost httpPost = new HttpPost(PrefUtils.getMCServerAddress());

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.SERVICE, ApiConstants.Value.GET_BILL_ITEMS));
            nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.M_BILL_ID, String.valueOf(billExternalID)));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            String json = EntityUtils.toString(httpClient.execute(httpPost).getEntity());
            BillItemsResponse response = PARSER.fromJson(json, BillItemsResponse.class);
            return PARSER.fromJson(json, BillItemsResponse.class);
        } catch (Exception ex) {
            App.log("JSem stra3nej debil co na to ale prijde");
            return null;
        }
    }

    /**
     * Fetches every bill with the getBills service; the raw body is logged before parsing, and any
     * failure returns null.
     */
    public static BillsResponse getBills() {
        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(PrefUtils.getMCServerAddress());

            List<NameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.SERVICE, ApiConstants.Value.GET_BILLS));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
            HttpResponse execute = httpClient.execute(httpPost);
            String json = EntityUtils.toString(execute.getEntity());
            App.log("DOWNLOAD", json);
            return PARSER.fromJson(json, BillsResponse.class);
        } catch (Exception ex) {
            App.log(ex);
        }

        return null;
    }


    /**
     * billID is a local id looked up in AppCache, and an uncached bill throws a
     * NullPointerException. The clone carries the print flag, true unless suppressPrint is set,
     * while the cached bill keeps its own flag.
     */
    public static void pay(int billID, BillItem.PaymentMethod paymentMethod, boolean suppressPrint) {
        Bill bill = AppCache.BillHandler.getBill(billID).clone();
        if (suppressPrint) {
            bill.setPrint(false);
        } else {
            bill.setPrint(true);
        }
        Bill billRestZ = Converter.convertTo(bill);
        PayBillRequest r = new PayBillRequest(billRestZ);
        // The payment method travels on the request wrapper, not on the bill.
        r.setPaymentMethod(paymentMethod);
        String json = getParser().toJson(r);
        sendRequestAsync(new NetworkRequest(ApiConstants.Value.BILL_PAY, json));
    }

    /**
     * Unlike the bill, the passed-in items are changed in place: each one gets the bill's id and
     * the print flag before its API copy is made, so the caller sees those new values afterwards.
     */
    public static void paySplit(List<BillItem> billItems, Bill bill, boolean suppressPrint) {
        List<BillItem> splitListMC = new ArrayList<>(billItems.size());
        for (BillItem item : billItems) {
            item.setBillID(bill.getBillID());
            item.setPrint(!suppressPrint);
            splitListMC.add(item.cloneForApiRequest());
        }

        // The bill itself is cloned, so its print flag is set only on the copy that is sent.
        Bill billApp = bill.clone();
        billApp.setPrint(!suppressPrint);
        Bill billRestZ = Converter.convertTo(billApp);
        PaySplitRequest r = new PaySplitRequest(billRestZ);
        r.setBillItems(splitListMC);

        String json = getParser().toJson(r);
        sendRequestAsync(new NetworkRequest(ApiConstants.Value.BILL_SPLIT, json));
    }

    /**
     * Shares locking with lockBillAsync and differs only in the service name.
     */
    public static void unlockBillAsync(int billId) {
        locking(billId, ApiConstants.Value.UNLOCK_BILL);
    }

    /**
     * Also used for parsing data from responses.
     *
     * @return the shared Gson parser
     */
    public static Gson getParser() {
        return PARSER;
    }


    /**
     * Sends the bill's server-side id under mBillID with no JSON body.
     */
    @Deprecated
    public static void printOrderAsync(int billId) {
        NetworkRequest request = new NetworkRequest(ApiConstants.Value.PRINT_ORDER);
        request.addQuery(ApiConstants.Key.M_BILL_ID, String.valueOf(AppStorage.getExternalId(billId)));
        sendRequestAsync(request);
    }

    @Deprecated
    public static void sendPrintAsync() {
        // Each flag is true only when the matching printer type, for orders first and for bills
        // second, is MAIN_CASH_MACHINE.
        SetPrintRequest r = new SetPrintRequest(
                PrefUtils.getPrinterTypeOrders() == PrinterType.MAIN_CASH_MACHINE,
                PrefUtils.getPrinterTypeBills() == PrinterType.MAIN_CASH_MACHINE
        );

        String json = getParser().toJson(r);
        sendRequestAsync(new NetworkRequest(ApiConstants.Value.SET_PRINT, json));
    }

    // locking and unlocking of bills is currently disabled
    @Deprecated
    private static void locking(int billId, String service) {
    }

    /**
     * Passes the LOCK_BILL service name to locking.
     */
    public static void lockBillAsync(int billId) {
        locking(billId, ApiConstants.Value.LOCK_BILL);
    }

    /**
     * Holds the lock for the whole drain. The online check runs before every request, so losing
     * the connection stops the loop and leaves the rest queued in order.
     */
    public static void executePendingTransactions() {
        App.log("OFFLINE", "executePendingTransactions");
        try {
            sOfflineLock.lock();
            while (!sOfflineRequests.isEmpty() && NetworkingUtils.INSTANCE.isOnline()) {
                NetworkRequest poll = sOfflineRequests.poll();
                // poll returns null if the queue was emptied between the isEmpty check and this
                // call, and that case is skipped.
                if (poll != null) {
                    App.log("OFFLINE", "executing " + poll);
                    sendRequestAsync(poll);
                }
            }
        } finally {
            sOfflineLock.unlock();
        }
    }

    /**
     * Delegates to the NetworkingUtils singleton.
     */
    private static boolean isOffline() {
        return NetworkingUtils.INSTANCE.isOffline();
    }

    /**
     * Both branches do the same thing: take the lock, log and append the request at the tail of
     * the queue.
     */
    private static void addOfflineTransaction(NetworkRequest request) {
        try {
            if (sOfflineRequests.isEmpty()) {
                sOfflineLock.lock();
                App.log("OFFLINE", "registered offline request: " + request);
                sOfflineRequests.add(request);
            } else {
                sOfflineLock.lock();
                App.log("OFFLINE", "registered offline request: " + request);
                sOfflineRequests.add(request);
            }
        } finally {
            // Unlocks only if the lock is held, so an exception thrown before lock() was reached
            // does not lead to an unlock of a lock this thread never took.
            if (sOfflineLock.isHeldByCurrentThread()) {
                sOfflineLock.unlock();
            }
        }
    }

    /**
     * Returns at once; the request runs on a new thread and targets the previous server address,
     * not the current one, so the device's GCM registration id is removed there. An empty previous
     * address ends the thread before anything is sent.
     */
    public static void unRegister(final String previousServerIp) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(PrefUtils.getMCServerAddress(previousServerIp));
                if (previousServerIp.isEmpty()) {
                    return;
                }
                List<NameValuePair> nameValuePairs = new ArrayList<>();
                nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.SERVICE, ApiConstants.Value.UN_REGISTER_GCM_ID));
                nameValuePairs.add(new BasicNameValuePair(ApiConstants.Key.GCM_ID, PrefUtils.getGcmPropertyRegId()));
                try {
                    httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    // The server's reply is only logged; failures are logged and otherwise
                    // ignored.
                    App.log("REQUEST_RECEIVED", EntityUtils.toString(httpClient.execute(httpPost).getEntity()));
                } catch (Exception ex) {
                    App.log(ex);
                }
            }
        }).start();
    }

    // requests are currently not sent
    private static void sendRequestAsync(final NetworkRequest request) {
    }
}
