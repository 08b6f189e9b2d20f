/*
 * Wraps each call to the promotion SOAP service in an AsyncTask. Each public method packs its
 * arguments into a map keyed by the service's parameter names, calls WebService with the fixed
 * namespace and a timeout, and reads the reply on a background thread. Results reach the rest of
 * the app only through EventManager events, sent from onPostExecute on the main thread with status
 * 1 for success and 2 for failure. A ConnectException or SocketTimeoutException also sends
 * CONNECTION_LOST with 3, from the background thread. Promotions and relations are written to
 * local models as they arrive, and image downloads decode Base64 into a stream handed out by
 * openImageFile, whose open or closed state keeps two downloads from writing one cache file at
 * once.
 */
package com.ixnovel.safarigroup.promo;

import android.os.AsyncTask;
import android.util.Base64;
import android.widget.ImageView;

import com.ixnovel.appcore.event.Event;
import com.ixnovel.appcore.event.EventManager;
import com.ixnovel.appcore.webservice.WebService;
import com.ixnovel.appcore.webservice.WebServiceHelper;
import com.ixnovel.safarigroup.promo.data.Constants;
import com.ixnovel.safarigroup.promo.data.DataManager;
import com.ixnovel.safarigroup.promo.data.SharedPreferencemanager;
import com.ixnovel.safarigroup.promo.data.models.PromotionModel;
import com.ixnovel.safarigroup.promo.data.models.RelationModel;
import com.ixnovel.safarigroup.promo.data.models.VectorPromotionModel;
import com.ixnovel.safarigroup.promo.data.models.VectorRelationModel;
import com.ixnovel.safarigroup.promo.ui.adapter.RelativesListAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Simple implementation of WebServiceManager using asynctask handels most of the ws calls.
 */
public class WebServiceManager {

    /**
     * Created by the first getInstance call and returned by every later one.
     */
    private static WebServiceManager serviceManager;
    private final String WSDL_TARGET_NAMESPACE = "http://tempuri.org/";
    /**
     * Never used as the address directly: every call passes it to SharedPreferencemanager.getURL
     * and sends the request to whatever that returns.
     */
    private final String SOAP_ADDRESS = "https://promo-service.example/services.asmx";

    public static WebServiceManager getInstance() {
        if (serviceManager == null) {
            serviceManager = new WebServiceManager();
        }
        return serviceManager;
    }

    /**
     * Private, so the only instance is the one getInstance makes.
     */
    private WebServiceManager() {

    }

    /**
     * The cache file streams of the image downloads started through openImageFile; a stream stays
     * open until its download ends.
     */
    private final Map<File, FileOutputStream> imageDownloads = new HashMap<>();

    /**
     * Opens the image cache file of that name for a download, which truncates it, or gives null
     * while an earlier download still writes to it.
     */
    public FileOutputStream openImageFile(String name) throws IOException {
        // File equality compares paths, so the same name always finds the same map entry.
        File file = new File(DataManager.getDataManager().defaultImageDir, name);
        // A stored stream whose descriptor is still valid has not been closed yet, so its getImage
        // task is still queued or running. The getImage tasks close the stream when they end,
        // which invalidates the descriptor and lets a later call reopen the file. A null return
        // means no stream was opened and no download should start.
        if (imageDownloads.containsKey(file) && imageDownloads.get(file).getFD().valid())
            return null;
        // Overwrites any closed stream left for this file, since entries are replaced and never
        // removed. new FileOutputStream truncates the file to zero bytes, so the cache file is
        // empty until the download writes, and it throws if the image directory can't hold the
        // file.
        imageDownloads.put(file, new FileOutputStream(file));
        return imageDownloads.get(file);
    }

    /**
     * Both WebServiceHelper hooks have empty bodies, so neither changes the request or the
     * envelope.
     */
    public class HelperImp implements WebServiceHelper {

        @Override
        public void extraCodeOnRequest(SoapObject requestInfo) {

        }

        @Override
        public void extraCodeOnEnvelope(SoapSerializationEnvelope envelope) {

        }
    }

    /**
     * Sends the five registration fields as the Regisration operation. REGISTER_REQUEST gets 1
     * only when the reply is exactly "Y"; any other reply, a null reply or an exception gives 2.
     */
    public void registerDevice(final String password, final String deviceId, final String userName, final String email, final String others) {
        AsyncTask<String, Void, Boolean> asyncObject = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    System.out.println("############################# registerDevice ########################");
                    HashMap<String, String> info = new HashMap<>();
                    // The positions in params follow the argument order of executeOnExecutor at
                    // the end of this method, so the two lists must change together.
                    info.put("password", params[0]);
                    info.put("deviceID", params[1]);
                    info.put("userName", params[2]);
                    info.put("email", params[3]);
                    info.put("others", params[4]);

                    // A new WebService is built for each call with a timeout in milliseconds; the
                    // first catch below handles the ConnectException and SocketTimeoutException
                    // this call can raise.
                    SoapSerializationEnvelope response = new WebService(WSDL_TARGET_NAMESPACE, SharedPreferencemanager.getURL(SOAP_ADDRESS), 30000)
                            .callWebService("Regisration", info);

                    // The comparison is exact and case-sensitive, so "y" or "Y " counts as
                    // failure.
                    if (response.getResponse().toString().equals("Y")) {
                        return true;
                    }
                } catch (ConnectException | SocketTimeoutException e) {
                    e.printStackTrace();
                    // Sent from the background thread, and onPostExecute still sends
                    // REGISTER_REQUEST with 2 afterwards, so listeners get two events for one lost
                    // connection.
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.CONNECTION_LOST, 3));
                } catch (Exception e) {
                    // Any other exception, including the NullPointerException from a null reply,
                    // ends in false without a connection event.
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.REGISTER_REQUEST, 1));
                } else {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.REGISTER_REQUEST, 2));
                }
            }
        };
        // SERIAL_EXECUTOR runs its tasks one at a time in submission order, process-wide, so
        // registration waits behind any queued image download, feedback or version check.
        asyncObject.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, password, deviceId, userName, email, others);
    }

    /**
     * Fetches every promotion for the device, stores each in the local models, asks the service to
     * clear pending updates for the stored codes, and reports NEW_PROMOS_RECEIVED.
     */
    public void getAllPromotions(String deviceId) {

        AsyncTask<String, Void, Boolean> asyncObject = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    System.out.println("############################# getAllPromotions ########################");
                    HashMap<String, String> info = new HashMap<>();
                    info.put("device_id", params[0]);
                    // userName is sent empty on every call.
                    info.put("userName", "");

                    SoapSerializationEnvelope response = new WebService(WSDL_TARGET_NAMESPACE, SharedPreferencemanager.getURL(SOAP_ADDRESS), 30000)
                            .callWebService("GetAllPromo", info);

                    // A reply that is not a SoapObject throws ClassCastException here, which the
                    // outer catch turns into failure.
                    VectorPromotionModel mResp = new VectorPromotionModel((SoapObject) response.getResponse());
                    String ids = "";
                    for (PromotionModel model : mResp) {

                        try {
                            // Known promotions are deleted when inactive and updated otherwise,
                            // and unknown ones are inserted. The inner try keeps one bad record
                            // from stopping the rest, but the sync is still reported as success.
                            if (model.isExists()) {
                                if (!model.isActive()) {
                                    model.delete();
                                } else {
                                    // The viewed flag is taken from a PromotionModel built from
                                    // the same id, not from the server copy, before update writes
                                    // the model.
                                    PromotionModel temp = new PromotionModel(model.getId());
                                    model.setViewed(temp.isViewed());
                                    model.update();
                                }
                            } else {
                                model.insert();
                            }
                            // Listed only once stored, so a promotion that failed stays pending on the server.
                            ids += "'" + model.getPromoCode() + "',";

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Drops the trailing comma: codes A1 and B2 build "'A1','B2'," and leave
                    // "'A1','B2'". With nothing stored the string stays empty.
                    ids = ids.length() > 0 ? ids.substring(0, ids.length() - 1) : ids;

                    // With no stored code, the delete call is skipped.
                    if (!ids.trim().isEmpty()) {
                        // Starts a separate pool task and returns at once; its outcome does not
                        // change the true returned below.
                        deletePendingUpdates(params[0], ids);
                    }

                    // Reached even when every model in the loop failed.
                    return true;
                } catch (ConnectException | SocketTimeoutException e) {
                    e.printStackTrace();
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.CONNECTION_LOST, 3));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.NEW_PROMOS_RECEIVED, 1));
                } else {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.NEW_PROMOS_RECEIVED, 2));
                }
            }
        };

        // THREAD_POOL_EXECUTOR lets this fetch run beside other pool tasks instead of waiting in
        // the serial queue.
        asyncObject.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId);
    }

    /**
     * Sends the device id and a quoted, comma-separated list of promotion codes, in the form
     * getAllPromotions builds, to Delete_Pending_Updates.
     */
    public void deletePendingUpdates(final String deviceId, final String ids) {
        AsyncTask<String, Void, Boolean> asyncObject = new AsyncTask<String, Void, Boolean>() {
            final String tag = new Date().toString();
            final String title = "Getting new offers";

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    System.out.println("############################# Delete_Pending_Updates ########################");

                    HashMap<String, String> info = new HashMap<>();
                    info.put("device_id", params[0]);
                    info.put("promo_code", params[1]);


                    SoapSerializationEnvelope response = new WebService(WSDL_TARGET_NAMESPACE, SharedPreferencemanager.getURL(SOAP_ADDRESS), 30000)
                            .callWebService("Delete_Pending_Updates", info);

                    // The value is ignored, but getResponse throws SoapFault when the reply body
                    // is a SOAP fault, so a fault still reaches the catch and returns false.
                    response.getResponse();
                    return true;
                } catch (ConnectException | SocketTimeoutException e) {
                    e.printStackTrace();
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.CONNECTION_LOST, 3));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                // Neither outcome sends an event, so callers hear of this call only through a
                // possible CONNECTION_LOST.
                if (result) {

                }
            }
        };

        asyncObject.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, ids);
    }

    /**
     * Downloads a promotion's title image through getPromoTitle into fos. The task owns fos and
     * closes it whatever the outcome, and NEW_IMAGE_RECEIVED carries position back unchanged.
     */
    public void getImage(final String deviceId, final String docN, final FileOutputStream fos, final int position) {
        AsyncTask<String, Void, Boolean> asyncObject = new AsyncTask<String, Void, Boolean>() {
            final String tag = new Date().toString();
            final String title = "Download Image";

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    System.out.println("############################# get image ########################");
                    HashMap<String, String> info = new HashMap<>();
                    info.put("device_id", params[0]);
                    info.put("docNO", params[1]);

                    // This overload waits 20000 ms, while every other call in the class waits
                    // 30000.
                    SoapSerializationEnvelope response = new WebService(WSDL_TARGET_NAMESPACE, SharedPreferencemanager.getURL(SOAP_ADDRESS), 20000)
                            .callWebService("getPromoTitle", info);

                    // A malformed Base64 string throws IllegalArgumentException, which ends as
                    // failure. Any failure after openImageFile leaves the cache file empty or
                    // partly written.
                    byte[] bytes = Base64.decode(response.getResponse().toString(), Base64.DEFAULT);
                    fos.write(bytes);
                    // A second close on a FileOutputStream has no effect, so the close in finally
                    // is harmless. Closing is what lets openImageFile reopen this file.
                    fos.close();

                    return true;
                } catch (ConnectException | SocketTimeoutException e) {
                    e.printStackTrace();
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.CONNECTION_LOST, 3));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed on the failed paths too.
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.NEW_IMAGE_RECEIVED, 1, position));
                } else {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.NEW_IMAGE_RECEIVED, 2, position));
                }
            }
        };

        // On the serial executor, image downloads complete one after another in request order.
        asyncObject.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, deviceId, docN);
    }

    /**
     * Same request, decoding and events as the overload above, but with a 30000 ms timeout.
     */
    public void getImage(final String deviceId, final String docN, final RelativesListAdapter.ViewHolder holder, final FileOutputStream fos, final int position) {
        AsyncTask<String, Void, Boolean> asyncObject = new AsyncTask<String, Void, Boolean>() {
            final String tag = new Date().toString();
            final String title = "Download Image";

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    System.out.println("############################# get image ########################");
                    HashMap<String, String> info = new HashMap<>();
                    info.put("device_id", params[0]);
                    info.put("docNO", params[1]);

                    SoapSerializationEnvelope response = new WebService(WSDL_TARGET_NAMESPACE, SharedPreferencemanager.getURL(SOAP_ADDRESS), 30000)
                            .callWebService("getPromoTitle", info);

                    byte[] bytes = Base64.decode(response.getResponse().toString(), Base64.DEFAULT);
                    fos.write(bytes);
                    fos.close();

                    return true;
                } catch (ConnectException | SocketTimeoutException e) {
                    e.printStackTrace();
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.CONNECTION_LOST, 3));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed on the failed paths too.
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.NEW_IMAGE_RECEIVED, 1, position));
                } else {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.NEW_IMAGE_RECEIVED, 2, position));
                }
            }
        };

        asyncObject.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, deviceId, docN);
    }

    /**
     * Fetches one sub-image of a promotion through getPromo_SubImage. position is both the slNO
     * sent to the service and the position in the event, so position 2 sends slNO "2".
     */
    public void getImage(final String deviceId, final String docN, final int position, final ImageView holder, final FileOutputStream fos) {
        AsyncTask<String, Void, Boolean> asyncObject = new AsyncTask<String, Void, Boolean>() {
            final String tag = new Date().toString();
            final String title = "Download Image";

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    System.out.println("############################# get image for view pager ########################");
                    HashMap<String, String> info = new HashMap<>();
                    // This operation names the device parameter devID rather than device_id.
                    info.put("devID", params[0]);
                    info.put("docNO", params[1]);
                    info.put("slNO", params[2]);


                    SoapSerializationEnvelope response = new WebService(WSDL_TARGET_NAMESPACE, SharedPreferencemanager.getURL(SOAP_ADDRESS), 30000)
                            .callWebService("getPromo_SubImage", info);


                    byte[] bytes = Base64.decode(response.getResponse().toString(), Base64.DEFAULT);
                    fos.write(bytes);
                    fos.close();

                    return true;
                } catch (ConnectException | SocketTimeoutException e) {
                    e.printStackTrace();
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.CONNECTION_LOST, 3));
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closed on the failed paths too.
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.NEW_IMAGE_RECEIVED, 1, position));
                } else {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.NEW_IMAGE_RECEIVED, 2, position));
                }
            }
        };

        // The third value becomes params[2], the slNO sent above.
        asyncObject.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, deviceId, docN, String.valueOf(position));
    }

    /**
     * Fetches the relations of the promotion code id, updates each RelationModel already known or
     * inserts it, and reports NEW_RELATION_RECEIVED.
     */
    public void getAllRelatives(final String deviceId, final String id) {
        AsyncTask<String, Void, Boolean> asyncObject = new AsyncTask<String, Void, Boolean>() {
            final String tag = new Date().toString();
            final String title = "Getting new offers";

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    System.out.println("############################# getAllRelations ########################");
                    HashMap<String, String> info = new HashMap<>();
                    info.put("device_id", params[0]);
                    info.put("promo_code", params[1]);

                    SoapSerializationEnvelope response = new WebService(WSDL_TARGET_NAMESPACE, SharedPreferencemanager.getURL(SOAP_ADDRESS), 30000)
                            .callWebService("Get_Related_Promo", info);

                    VectorRelationModel mResp = new VectorRelationModel((SoapObject) response.getResponse());
                    // Unlike the promotion loop, there is no per-model try. The first model that
                    // throws stops the loop, leaves later models unstored and turns the result
                    // into failure.
                    for (RelationModel model : mResp) {
                        if (model.isExists()) {
                            model.update();
                        } else {
                            model.insert();
                        }
                    }
                    return true;
                } catch (ConnectException | SocketTimeoutException e) {
                    e.printStackTrace();
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.CONNECTION_LOST, 3));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.NEW_RELATION_RECEIVED, 1));
                } else {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.NEW_RELATION_RECEIVED, 2));
                }
            }
        };

        asyncObject.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, deviceId, id);
    }

    /**
     * Posts a feedback form as saveFeedBack. FEEDBACK_SENT gets 1 only for a reply of exactly "S",
     * and 2 for anything else or an exception.
     */
    public void sendFeedback(final String deviceId,
                             final String name, final String email,
                             final String mobNo, final String feedback,
                             final String promo_code, final String partNo, final String refNo) {
        AsyncTask<String, Void, Boolean> asyncObject = new AsyncTask<String, Void, Boolean>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Boolean doInBackground(String... params) {
                try {
                    System.out.println("############################# saveFeedBack ########################");
                    HashMap<String, String> info = new HashMap<>();
                    // Key names here differ from the other calls, such as devID and uname, and
                    // must match what saveFeedBack expects.
                    info.put("devID", params[0]);
                    info.put("uname", params[1]);
                    info.put("email", params[2]);
                    info.put("mobNo", params[3]);
                    info.put("feedback", params[4]);
                    info.put("promo_code", params[5]);
                    info.put("partNo", params[6]);
                    info.put("refNo", params[7]);

                    SoapSerializationEnvelope response = new WebService(WSDL_TARGET_NAMESPACE, SharedPreferencemanager.getURL(SOAP_ADDRESS), 30000)
                            .callWebService("saveFeedBack", info);

                    if (response.getResponse().toString().equals("S")) {
                        return true;
                    }
                } catch (ConnectException | SocketTimeoutException e) {
                    e.printStackTrace();
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.CONNECTION_LOST, 3));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            @Override
            protected void onPostExecute(Boolean result) {
                if (result) {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.FEEDBACK_SENT, 1));
                } else {
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.FEEDBACK_SENT, 2));
                }
            }
        };

        // The eight values must stay in the order the params indexes above read them.
        asyncObject.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, deviceId, name, email, mobNo, feedback, promo_code, partNo, refNo);
    }

    /**
     * Asks the service for the newest version string and always sends LATEST_VERSION_RECEIVED with
     * status 1, whatever happened.
     */
    public void getLatestVersion(final String deviceId) {
        AsyncTask<String, Void, String> asyncObject = new AsyncTask<String, Void, String>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected String doInBackground(String... params) {
                try {
                    System.out.println("############################# getLatestVersion ########################");
                    HashMap<String, String> info = new HashMap<>();
                    info.put("deviceID", params[0]);

                    SoapSerializationEnvelope response = new WebService(WSDL_TARGET_NAMESPACE, SharedPreferencemanager.getURL(SOAP_ADDRESS), 30000)
                            .callWebService("getLatestVersion", info);

                    // A reply of "F" maps to the empty string, so "" stands for no version in
                    // every failing case: "F", an exception or a lost connection.
                    return response.getResponse().toString().equals("F") ? "" : response.getResponse().toString();
                } catch (ConnectException | SocketTimeoutException e) {
                    e.printStackTrace();
                    EventManager.getInstance().sendEvent(new Event(Constants.Events.CONNECTION_LOST, 3));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            protected void onPostExecute(String result) {
                // The status is 1 even on failure, so listeners must test result for the empty
                // string to tell the cases apart.
                EventManager.getInstance().sendEvent(new Event(Constants.Events.LATEST_VERSION_RECEIVED, 1, result));
            }
        };

        asyncObject.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, deviceId);
    }
}
