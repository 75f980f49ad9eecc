/*
 * Collects a user name and password, stores them in zemSettings, then fetches a settings answer
 * over HTTP and turns it into a stored SIP account. onClick checks the network and the fields,
 * saves the credentials and calls mainpart, which stores the base address and runs
 * ProvisioningTask; its background step joins LLL and OOO into the request address and reads the
 * answer with getHttpResponse2. onPostExecute Base64-decodes the answer, writes it to the private
 * file with zemsave, and parses that file with zemparsing through xmlParser into zemSettings.
 * saveAccount then builds the profile from those settings and inserts or updates it. The static
 * wrongkey carries the outcome across these steps and chooses between opening SipHome and showing
 * an alert, while the SipService binding is made in onResume and dropped in onPause.
 */
package com.jalnovan.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnovan.R;
import com.jalnovan.api.ISipService;
import com.jalnovan.api.SipProfile;
import com.jalnovan.db.DBAdapter;
import com.jalnovan.db.DBProvider;
import com.jalnovan.service.SipService;
import com.jalnovan.utils.PreferencesWrapper;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.pjsip.pjsua.pjsua_acc_config;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class Login_form extends Activity implements View.OnClickListener {

    /* fil names */
    public static final String fileName = "zem.txt";
    /* Debug */
    static final String LOGTAG = "Login Info";
    public static int een;
    public static int leee;
    public static int pddp;
    public static int pen;
    public static int pppd;
    public static int ren;
    /**
     * Outcome of a provisioning run: "" means success, "no" means an empty answer or XML that
     * failed to parse, and "zem" means the server answered "99".
     */
    public static String wrongkey = "";
    public static String eeekey = "";
    AlertDialog.Builder alertBuilder;
    zemSettings myprefs = null;
    /* For getting values from db */
    private DBAdapter database;
    /* Hold user name and password */
    private EditText usernameText;
    private EditText passwordText;
    /* Id number of account user is looging in */
    public static long accountId = -1;
    /* Service as aidl link for remote service */
    private ISipService service;
    private OnServiceConnect onServiceConnect = null;
    final String tag = "Sipdroid";
    public pjsua_acc_config del_cfg;
    /**
     * Copied from the "test" intent extra; only the exact string "true" makes saveAccount
     * broadcast a SIP restart.
     */
    public String restartneeded = null;
    protected SipProfile account = null;

    /* Do basic connections on create */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_profile);

        Intent intent = getIntent();
        restartneeded = intent.getStringExtra("test");
        accountId = intent.getLongExtra("id", -1);
        database = new DBAdapter(this);
        database.open();
        account = SipProfile.getProfileFromDbId(this, accountId,
                DBProvider.ACCOUNT_FULL_PROJECTION);
        database.close();
        // Settings store read by the cancel check, the click handler, mainpart and buildAccount.
        myprefs = new zemSettings(getApplicationContext());
        /* Retrieve components in layout */
        usernameText = this.findViewById(R.id.txtusername);
        passwordText = this.findViewById(R.id.txtpassword);
        // Must run after myprefs is set, because it fills the two fields from the saved user name
        // and password.
        PopulateScreen();
        alertBuilder = new AlertDialog.Builder(this);
        /* Register button to listen actions */
        final Button loginButton = findViewById(R.id.btn_resister);
        loginButton.setOnClickListener(this);
        final Button cancelButton = findViewById(R.id.cancel_bt);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding here and unbinding in onPause keeps each bind paired with one unbind; service
        // stays null until the connection callback fires.
        bindService(new Intent(this, SipService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unbindService(connection);
    }

    /**
     * Keeps the AIDL proxy for SipService in service; a disconnect leaves the previous proxy in
     * the field.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName arg0, IBinder arg1) {
            service = ISipService.Stub.asInterface(arg1);
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
        }
    };

    private abstract class OnServiceConnect {
        protected abstract void serviceConnected();
    }

    /* when button pressed */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_bt:
                // While PPP is still empty, cancel only closes this screen; once xmlParser has
                // stored a PPP value, it opens SipHome first.
                if (myprefs.getPPP().equals("")) {
                    finish();
                } else {
                    Intent mzem = new Intent(this, SipHome.class);
                    startActivity(mzem);
                    finish();
                }
                break;

            case R.id.btn_resister:
                // The network is checked before the fields, so an offline user sees the network
                // alert even when the fields are empty.
                if (isOnline() == true) {
                    String validatelogin = showMessegeLogin();
                    // An empty result means both fields have text; any other result is the alert
                    // text.
                    if (validatelogin.length() == 0) {

                        // ProvisioningTask appends OOO to LLL to form the request address, so OOO
                        // is saved before mainpart runs.
                        myprefs.setOOO("85005");
                        myprefs.setUUU(usernameText.getText().toString()
                                .trim());
                        myprefs.setPWD(passwordText.getText().toString()
                                .trim());
                        // Values are saved before mainpart starts the task, which reads them
                        // through its own zemSettings instance.
                        myprefs.save();
                        mainpart(this.account);
                    } else {
                        showAlert(validatelogin);
                    }
                } else {
                    showAlert("Please Check Your Network Connection!");
                }
                break;
        }
    }

    public void mainpart(SipProfile account) {
        // Base address to which ProvisioningTask appends OOO; it is saved before the task starts,
        // for the same reason.
        myprefs.setLLL("https://provisioning.example/config.php?code=");
        myprefs.save();
        ProvisioningTask task;
        task = new ProvisioningTask();
        // The fetch runs off the UI thread, and its result returns on the UI thread in
        // onPostExecute.
        task.execute();
    }

    private class ProvisioningTask extends AsyncTask<String, String, String> {

        zemSettings zemdata = new zemSettings(getApplicationContext());
        String decodedoutput = null;

        @Override
        protected String doInBackground(String... arg0) {
            // Lifts StrictMode checks on this worker thread before the blocking network read.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .permitAll().build();
            StrictMode.setThreadPolicy(policy);
            // The request address is LLL followed directly by OOO; no separator is added here.
            String Url = zemdata.getLLL() + zemdata.getOOO();

            // getHttpResponse2 returns an empty string, not null, when nothing could be read, and
            // onPostExecute treats that as the "no" case.
            return getHttpResponse2(Url);

        }

        @Override
        protected void onProgressUpdate(String... args) {
        }

        @Override
        protected void onPostExecute(String resultss) {
            /*
             * "99" or an empty answer means no usable settings; otherwise the
             * answer is Base64 encoded XML that is saved, parsed and, when it
             * parses, turned into the account.
             */
            if (resultss.equals("99") || resultss.equals("")) {
                if (resultss.equals("")) {
                    wrongkey = "no";
                } else {
                    wrongkey = "zem";
                }
            } else {
                // Cleared before parsing so that only a parse failure in zemparsing can set it to
                // "no" again and block saveAccount.
                wrongkey = "";
                byte[] data = Base64.decode(resultss);
                try {
                    decodedoutput = new String(data, 0, data.length, "UTF-8");
                } catch (UnsupportedEncodingException e2) {
                    e2.printStackTrace();
                }
                // Writes the decoded XML to fileName so that zemparsing can read it back as a
                // stream.
                zemsave(decodedoutput);

                zemparsing();
                // Only a clean parse leads to saveAccount; a SAXException in zemparsing sets
                // wrongkey to "no".
                if (wrongkey.equals("")) {
                    saveAccount(account);
                }

            }
            // Example: an answer of "99" gives wrongkey "zem" and the Wrong Operator Code alert,
            // while an empty answer or malformed XML gives "no" and the register-again alert.
            if (wrongkey.equals("")) {
                startactivity();
            } else if (wrongkey.equals("no")) {
                showAlert("initializing..please register again");
            } else {
                showAlert("Wrong Operator Code");
            }
        }
    }

    /**
     * Fetches through DefaultHttpClient and returns null on IOException; BasicResponseHandler
     * throws an IOException subclass for a status of 300 or more, so that case also gives null.
     */
    public String getHttpResponse(String inputstring) {
        String dataxml = null;
        HttpClient Client = new DefaultHttpClient();
        HttpGet httpget = new HttpGet(inputstring);
        ResponseHandler<String> responseHandler = new BasicResponseHandler();
        try {
            dataxml = Client.execute(httpget, responseHandler);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return dataxml;
    }

    public SipProfile buildAccount(SipProfile account) {
        // Fixes the id at 1 and reloads that row, so saveAccount works on the profile stored under
        // id 1.
        accountId = 1;
        database = new DBAdapter(this);
        database.open();
        SipProfile buildacc = SipProfile.getProfileFromDbId(this, accountId,
                DBProvider.ACCOUNT_FULL_PROJECTION);
        database.close();
        buildacc.display_name = "jalnoVan";
        // The result has the form "user <sip:user@RRR>", and only the copy inside the URI is
        // encoded; for user u1 and RRR h1 this gives "u1 <sip:u1@h1>".
        buildacc.acc_id = myprefs.getUUU() + " <sip:" + Uri.encode(myprefs.getUUU()) + "@" + myprefs.getRRR() + ">";
        buildacc.reg_uri = "sip:" + myprefs.getRRR();
        buildacc.realm = "*";
        buildacc.username = myprefs.getUUU();
        buildacc.data = myprefs.getPWD();
        buildacc.scheme = "Digest";
        buildacc.datatype = 0;
        // TST "1" maps to transport 1 and "2" to transport 3; any other value keeps the transport
        // loaded from the database row.
        if (myprefs.getTST().equals("1")) {
            buildacc.transport = 1;
        } else if (myprefs.getTST().equals("2")) {
            buildacc.transport = 3;
        }
        // A PPP of exactly "0" routes through the registrar address RRR; any other value,
        // including empty, becomes the single proxy "sip:" plus PPP.
        if (myprefs.getPPP().equals("0") == false) {
            buildacc.proxies = new String[]{"sip:" + myprefs.getPPP()};
        } else {
            buildacc.proxies = new String[]{"sip:" + myprefs.getRRR()};
        }
        return buildacc;
    }

    public void saveAccount(SipProfile account) {
        boolean restart;
        // Written as "true".equals so that a missing extra (null) counts as no restart.
        if ("true".equals(restartneeded)) {
            restart = true;
        } else {
            restart = false;
        }
        new PreferencesWrapper(getApplicationContext());
        account = buildAccount(account);
        account.wizard = "ADVANCEND";
        // A profile with id -1 is inserted, and its new row id is read back from the returned URI;
        // otherwise the existing row is updated in place.
        if (account.id == -1) {
            Uri uri_db = getContentResolver().insert(SipProfile.ACCOUNT_URI,
                    account.getDbContentValues());
            account.id = ContentUris.parseId(uri_db);
        } else {
            getContentResolver().update(
                    ContentUris.withAppendedId(SipProfile.ACCOUNT_ID_URI_BASE,
                            account.id),
                    account.getDbContentValues(), null, null);
        }
        if (restart == true) {
            // The restart request goes out as a broadcast, so it does not depend on service being
            // connected.
            Intent intent = new Intent("com.jalnovan.service.ACTION_SIP_REQUEST_RESTART");
            sendBroadcast(intent);
        }
    }

    /**
     * Runs the stop/start pair on a new thread to keep the remote calls off the UI thread; it does
     * nothing before the service connects, and a RemoteException is dropped.
     */
    public void restartAsync() {
        Thread t = new Thread() {
            @Override
            public void run() {
                if (service != null) {
                    try {
                        service.sipStop();
                        service.sipStart();
                    } catch (RemoteException e) {
                    }
                }
            }
        };
        t.start();
    }

    /**
     * Same pattern as restartAsync, but asks the service to re-add every account.
     */
    public void reloadAccountsAsync() {
        Thread t = new Thread() {
            @Override
            public void run() {
                if (service != null) {
                    try {
                        service.reAddAllAccounts();
                    } catch (RemoteException e) {
                    }
                }
            }
        };
        t.start();
    }

    /* For parsing server response */
    public void zemparsing() {
        FileInputStream fis = null;
        try {
            fis = openFileInput(fileName);

            SAXParserFactory spf = SAXParserFactory.newInstance();
            // Namespace awareness makes the parser fill localName, which xmlParser matches element
            // names against.
            spf.setNamespaceAware(true);
            SAXParser sp = null;
            try {
                sp = spf.newSAXParser();
            } catch (ParserConfigurationException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            /* Get the XMLReader of the SAXParser we created */
            XMLReader xr = null;
            try {
                xr = sp.getXMLReader();
            } catch (SAXException e) {
                e.printStackTrace();
            }
            /* Create a new ContentHandler and apply it to the XML-Reader */
            xmlParser settingsHandler = new xmlParser(
                    getApplicationContext());
            xr.setContentHandler(settingsHandler);

            /* Keep external entities out of the downloaded data */
            try {
                // Set before parse; if the parser rejects either feature, the exception is caught
                // and parsing goes on without it.
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                // parser does not know these features
            }

            /* Parse the xml-data from the saved file. */
            try {
                // Only a SAXException marks the answer as bad; an IOException here leaves wrongkey
                // empty, so saveAccount still runs on whatever values were stored.
                xr.parse(new InputSource(fis));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
                wrongkey = "no";
            }

        } catch (IOException e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /* used for saving data */
    public void zemsave(String datatowrite) {
        /* openFileOutput() of the context keeps the file private to this application */
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces earlier contents, so each run parses only the latest answer.
            fos = openFileOutput(fileName, Context.MODE_PRIVATE);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            fos.write(datatowrite.getBytes());

        } catch (FileNotFoundException e) {
            Log.e(LOGTAG, e.getLocalizedMessage());
        } catch (IOException e) {
            Log.e(LOGTAG, e.getLocalizedMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /* populate screen with the saved user name and password */
    private void PopulateScreen() {
        try {
            usernameText = findViewById(R.id.txtusername);
            passwordText = findViewById(R.id.txtpassword);
            usernameText.setText(myprefs.getUUU());
            passwordText.setText(myprefs.getPWD());
        } catch (Exception e) {
        }
    }

    /**
     * Only raw length is checked, so whitespace-only input passes and is saved as an empty string
     * after trim; both fields empty gives "Empty User Name, Empty Password, ".
     */
    private String showMessegeLogin() {
        String errmsg = "";
        if (usernameText.getText().length() == 0) {
            errmsg += "Empty User Name, ";
        }
        if (passwordText.getText().length() == 0) {
            errmsg += "Empty Password, ";
        }
        return errmsg;
    }

    /* Method use for show alert messages */
    private void showAlert(String description) {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.alert_view,
                findViewById(R.id.layout_root));
        TextView text = layout.findViewById(R.id.tvalert);
        text.setText(description);
        ImageView image = layout.findViewById(R.id.image);
        image.setImageResource(R.drawable.ic_launcher_phone);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);
        builder.setTitle("jalnoVan Alert Message!");
        // The Ok button has no action of its own; a click just closes the dialog.
        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }

        }).show();
    }

    /* cheking is wifi or mobile netwok is online */
    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting also counts as online.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }

        return false;
    }

    private void startactivity() {
        Intent m = new Intent(this, SipHome.class);
        startActivity(m);
        // finish() takes the login form off the back stack, so Back from SipHome does not return
        // here.
        finish();
    }

    /**
     * Reads at most five lines and joins them with no line breaks, so a Base64 answer split over
     * several lines reaches the decoder as one string.
     */
    String getHttpResponse2(String location) {
        String result = "";
        URL url = null;
        Log.d(Constantsp.LOGTAG, "balance information");

        try {
            url = new URL(location);
            Log.d(Constantsp.LOGTAG, "URL Link" + url);
        } catch (MalformedURLException e) {
            Log.e(Constantsp.LOGTAG, "URL Not found" + e.getMessage());
        }

        if (url != null) {
            try {
                HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
                // The 2000 ms limit covers only the connection attempt.
                urlConn.setConnectTimeout(2000);

                BufferedReader in;
                try {
                    in = new BufferedReader(new InputStreamReader(
                            urlConn.getInputStream()));
                } catch (IOException e) {
                    // no answer to read: give back the empty result
                    return result;
                }
                String inputLine;
                int i = 0;
                try {
                    // Example: with a six-line answer, lines one to five are kept, and i stops the
                    // loop before a sixth readLine.
                    while (i < 5 && ((inputLine = in.readLine()) != null)) {
                        i++;
                        result += inputLine;
                    }
                } finally {
                    // In finally, so the stream and connection are released even when readLine
                    // throws; the outer catch then logs the error.
                    in.close();
                    urlConn.disconnect();
                }

            } catch (IOException e) {
                Log.e(Constantsp.LOGTAG, "Retrive data" + e.getMessage());
            }
        } else {
            // url stays null only when the address was malformed.
            Log.e(Constantsp.LOGTAG, "FAILED TO RETRIVE DATA url NULL");
        }
        return result;

    }

}
