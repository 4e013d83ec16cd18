/*
 * Talks to the web API at BASE_URL through one shared OkHttpClient and reports the outcome of its
 * calls as a local broadcast carrying a URLConnection ordinal. login runs its request on an
 * AsyncTask, stores the returned profile through SharedPreferenceManager and opens MainActivity.
 * upload, newRecord and updateRecordById block the calling thread, so callers must run them off
 * the main thread. newRecord and updateRecordById send JSON for a SyncModel's entity and, on
 * success, pass the result to BusinessLogicManager before broadcasting the caller's success value.
 * getInstance creates a single instance from the application context.
 */
package com.welledor.connection;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.squareup.okhttp.Headers;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.welledor.activity.MainActivity;
import com.welledor.models.SyncModel;
import com.welledor.utils.URLConnection;
import com.daltavel.education.BuildConfig;

import java.io.File;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConnectionManager {

    /**
     * Created lazily by getInstance and holding only the application context, so the singleton
     * keeps no Activity alive.
     */
    private static ConnectionManager instance = null;
    /** The school's web API; login, the sync calls and the website are built on it. */
    public static String BASE_URL = "http://webapi.school.example/";
    /**
     * Content type of the bodies sent by newRecord and updateRecordById.
     */
    public static final MediaType JSON_MEDIATYPE = MediaType.parse("application/json; charset=utf-8");

    public static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * upload labels every file with this type, whatever the file's actual format.
     */
    public static final MediaType MEDIA_TYPE_JPEG = MediaType.parse("image/jpeg");

    private Context context;
    /**
     * One client is shared by all requests in this class, and its settings are fixed once in the
     * constructor.
     */
    private OkHttpClient client = null;
    private LinkedHashMap<String, ArrayList<ContentValues>> listLinkedHashMap;
    private ArrayList<String> masterEntityList = new ArrayList<>();


    private ConnectionManager(Context context) {
        this.context = context;
        this.client = new OkHttpClient();
        try {
            if (BuildConfig.HIDE_SSL) {
                TrustManager[] trustAllCerts = new TrustManager[] {
                        new X509TrustManager() {
                            @Override
                            public void checkClientTrusted(final X509Certificate[] chain, final String authType)
                                            throws CertificateException {
                            }

                            @Override
                            public void checkServerTrusted(final X509Certificate[] chain, final String authType)
                                            throws CertificateException {
                            }

                            @Override
                            public X509Certificate[] getAcceptedIssuers() {
                                return null;
                            }
                        }
                };
                final SSLContext sslContext = SSLContext.getInstance("SSL");
                sslContext.init(null, trustAllCerts, new SecureRandom());
                final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
                this.client.setSslSocketFactory(sslSocketFactory);
                this.client.setHostnameVerifier(new HostnameVerifier() {
                    @Override
                    public boolean verify(String hostname, SSLSession session) {
                        return true;
                    }
                });


            }
        } catch (Exception e) {
            Log.i(getClass().getSimpleName(), e.toString());
        }
    }

    /**
     * Synchronized so that two threads calling at once cannot build two instances. The context
     * passed on any later call is ignored.
     */
    public static synchronized ConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionManager(context.getApplicationContext());
        }
        return instance;
    }

    public void init() {

    }



    /**
     * Returns at once, because the request runs on AsyncTask's shared executor. The result shows
     * only as side effects: a stored profile and MainActivity, a toast, or a broadcast. With no
     * active network it broadcasts NoInternet and sends nothing.
     */
    public void login(final String username, final String password) {

        if (available()) {
            // Uri.encode escapes both values for the query string, so a username of "a b" becomes
            // "a%20b".
            final String url = BASE_URL + "api/Login?Userid=" + Uri.encode(username) + "&pass=" + Uri.encode(password);
            AsyncTask.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Request request = new Request.Builder().url(url).get().build();
                        Response response = client.newCall(request).execute();
                        // The body is read before the status check, so it is consumed and closed
                        // on every path.
                        String body = response.body().string();
                        int code = response.code();
                        // Only HTTP 200 counts as success. Any other code shows a toast instead of
                        // sending a broadcast.
                        if (code == 200 && username != null) {
                            // The reply must be a JSON array whose first object carries all seven
                            // keys read below. A missing key or an empty array throws and ends in
                            // the Failed broadcast.
                            JSONArray jsonRes = new JSONArray(body);
                            JSONObject jobj = jsonRes.getJSONObject(0);
                            String name = jobj.getString("Name");
                            String classname = jobj.getString("Class");
                            String fathername = jobj.getString("FName");
                            String mothername = jobj.getString("MName");
                            String address = jobj.getString("Add");
                            String contact = jobj.getString("Contact");
                            String dob = jobj.getString("DOB");
                            SharedPreferenceManager.getInstance(context).setUsername(name);
                            SharedPreferenceManager.getInstance(context).setClassNumber(classname);
                            SharedPreferenceManager.getInstance(context).setFatherName(fathername);
                            SharedPreferenceManager.getInstance(context).setMotherName(mothername);
                            SharedPreferenceManager.getInstance(context).setAddress(address);
                            SharedPreferenceManager.getInstance(context).setContact(contact);
                            SharedPreferenceManager.getInstance(context).setDob(dob);
                            // FLAG_ACTIVITY_NEW_TASK is required because the stored context is the
                            // application context, not an Activity.
                            context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        } else {
                            // The worker thread has no Looper, so the toast is posted to the main
                            // thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context, "invalid user", Toast.LENGTH_SHORT).show();
                                }
                            });
                            if (BuildConfig.LOG_ENABLE)
                                Log.i("Login faild---->", String.valueOf(code));

                        }
                    } catch (Exception e) {
                        // Network errors, unreadable bodies and JSON errors all end here.
                        sendProcess(URLConnection.Failed);
                        e.printStackTrace();
                        if (BuildConfig.LOG_ENABLE)
                            Log.i("msg login", e.toString());
                    }
                }
            });
        } else {
            sendProcess(URLConnection.NoInternet);
        }


    }

    /**
     * Blocks the calling thread. Sends the file at filePath as one multipart form field named
     * fileName. Returns the string the server maps to that same name in its JSON reply, or an
     * empty string on any failure.
     */
    public String upload(String fileName, String filePath) {
        try {
            // Keeps the part after the last slash, so "/sdcard/pics/a.jpg" gives "a.jpg". A path
            // with no slash gives lastIndexOf -1, which becomes 0, so the whole path is kept.
            String pathFileName = filePath.substring(filePath.lastIndexOf("/") + 1);
            MultipartBuilder multipartBuilder = new MultipartBuilder();
            multipartBuilder.type(MultipartBuilder.FORM);
            multipartBuilder.addFormDataPart(fileName, pathFileName, RequestBody.create(MEDIA_TYPE_JPEG, new File(filePath)));
            RequestBody requestBody = multipartBuilder.build();
            Request request = new Request.Builder().url(BASE_URL + "Api/File").headers(getFileHeaders()).post(requestBody).build();
            Response response = client.newCall(request).execute();
            String jsondata = response.body().string();
            int status = response.code();
            if (status == 201) {
                JSONObject jsonfiles = new JSONObject(jsondata);
                // SyncUpload is broadcast before the key is read. A reply that lacks fileName
                // therefore sends SyncUpload, then Failed from the catch, and returns the empty
                // string.
                sendProcess(URLConnection.SyncUpload);
                return jsonfiles.getString(fileName);
            } else if (status == 401) {
                sendProcess(URLConnection.Failed);
            } else {
                sendProcess(URLConnection.Failed);
            }
        } catch (Exception ex) {
            sendProcess(URLConnection.Failed);
            if (BuildConfig.LOG_ENABLE)
                Log.i(getClass().getSimpleName(), ex.toString());
        }
        return "";
    }

    /**
     * Fixed headers for newRecord and updateRecordById. The body's own media type is set
     * separately through RequestBody.create.
     */
    private Headers getHeaders() {
        return new Headers.Builder()
                .add("Content-Type", "application/json")
                .add("Device-Metrics", "cde")
                .build();
    }

    /**
     * Fixed headers for upload, whose multipart body is built by MultipartBuilder.
     */
    private Headers getFileHeaders() {
        return new Headers.Builder()
                .add("Content-Type", "multipart/form-data")
                .add("Device-Metrics", "abc")
                .build();
    }

    /**
     * Blocks the calling thread. POSTs json to api/<entity>, so entity "Note" goes to BASE_URL +
     * "api/Note". On 201 it reads the server's Id from the reply, records it against rowlocalid
     * through BusinessLogicManager, marks the sync item complete, and only then broadcasts
     * urlConnectionSuccess.
     */
    public void newRecord(String rowlocalid, SyncModel syncModel, String json, URLConnection urlConnectionSuccess) {
        try {
            RequestBody requestBody = RequestBody.create(JSON_MEDIATYPE, json);
            Request request = new Request.Builder().url(BASE_URL + "api/" + syncModel.getEntity()).post(requestBody).headers(getHeaders()).build();
            Response response = client.newCall(request).execute();
            int status = response.code();
            // Reading the body also closes it, which releases the connection whatever the status
            // turns out to be.
            String jsondata = response.body().string();
            if (status == 201) {
                try {
                    int resultId = 0;
                    JSONObject jsondetal = new JSONObject(jsondata);
                    // getInt throws when Id is absent or not numeric. That skips both
                    // BusinessLogicManager calls and broadcasts Failed.
                    resultId = jsondetal.getInt("Id");

                    // updateid runs before complete, so if updateid throws, the item is not marked
                    // complete.
                    BusinessLogicManager.getInstance(context).updateid(rowlocalid, syncModel, resultId);
                    BusinessLogicManager.getInstance(context).complete(syncModel);
                    sendProcess(urlConnectionSuccess);
                } catch (Exception e) {
                    sendProcess(URLConnection.Failed);
                    if (BuildConfig.LOG_ENABLE)
                        Log.i(getClass().getSimpleName(), e.toString());
                }

            } else if (status == 401) {

                //user un authorized.
                sendProcess(URLConnection.Failed);
            } else {
                sendProcess(URLConnection.Failed);
            }
        } catch (Exception ex) {
            sendProcess(URLConnection.Failed);
            if (BuildConfig.LOG_ENABLE)
                Log.i(getClass().getSimpleName(), ex.toString());
        }
    }

    /**
     * Blocks the calling thread. PUTs json to api/<entity>/<id>, so id 7 for entity "Note" targets
     * BASE_URL + "api/Note/7". Only 204 marks the sync item complete and broadcasts
     * urlConnectionSuccess.
     */
    public void updateRecordById(SyncModel syncModel, String json, int id, URLConnection urlConnectionSuccess) {
        try {
            RequestBody requestBody = RequestBody.create(JSON_MEDIATYPE, json);
            Request request = new Request.Builder().url(BASE_URL + "api/" + syncModel.getEntity() + "/" + id).put(requestBody).headers(getHeaders()).build();
            Response response = client.newCall(request).execute();
            int status = response.code();
            // The body is read and discarded so that the response is closed even though nothing in
            // it is used.
            response.body().string();
            if (status == 204) {

                BusinessLogicManager.getInstance(context).complete(syncModel);
                sendProcess(urlConnectionSuccess);
            } else if (status == 401) {

                //user un authorized.
                sendProcess(URLConnection.Failed);
            } else {
                sendProcess(URLConnection.Failed);
            }
        } catch (Exception ex) {
            sendProcess(URLConnection.Failed);
            if (BuildConfig.LOG_ENABLE)
                Log.i(getClass().getSimpleName(), ex.toString());
        }
    }

    /**
     * Returns false when there is no active network, in which case getActiveNetworkInfo returns
     * null, or when the active network is not yet connected. It says nothing about whether the
     * server is reachable.
     */
    public boolean available() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Receivers get only the constant's ordinal, so reordering URLConnection changes what every
     * receiver decodes. LocalBroadcastManager keeps the intent inside this app's process.
     */
    public void sendProcess(URLConnection urlConnection) {
        Intent localIntent = new Intent("com.pnbhfl.underwriting_local_broadcast_rec");
        localIntent.putExtra("com.pnbhfl.underwriting_bundle_url_conn", urlConnection.ordinal());
        LocalBroadcastManager.getInstance(context.getApplicationContext()).sendBroadcast(localIntent);
    }

}
