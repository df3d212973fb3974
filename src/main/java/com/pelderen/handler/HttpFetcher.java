/*
 * Runs an HTTP request on a background thread and hands the parsed response to a controller while
 * a loading form shows status and progress. getInstance returns the shared instance, binds the
 * loading form, creates the shared Cancel and OK commands if missing, clears the cancelled flag
 * and marks the fetcher busy. startRequest then records the url, method and listener and starts
 * the worker. The worker opens the connection, sends a GET or a POST, and on status 200 lets
 * listener.dataHandler parse the stream and passes the result to onDataReceived; other outcomes
 * show a communication error.
 */
package com.pelderen.handler;

import accuweather.LocalizedMenus;
import accuweather.WeatherNavigator;
import com.pelderen.controller.BaseController;
import com.pelderen.form.LoadingForm;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;

public final class HttpFetcher {

    /**
     * Passed to WeatherNavigator.instance.showMessage, and stored as its messageSourceId, on each
     * error path in run.
     */
    public static int fetchMode;

    /**
     * Shared instance; the private constructor assigns it, and getInstance creates it on first
     * use.
     */
    public static HttpFetcher instance = null;

    /**
     * Checked by the worker between steps; when it is set, the worker calls reset and stops.
     * getInstance, startRequest and reset all set it back to false.
     */
    public static boolean cancelled = false;

    /**
     * Shared by openConnection, sendRequest, openInput and reset; run's finally and reset close it
     * and set it to null.
     */
    HttpConnection connection = null;

    /**
     * Built lazily by startRequest; reset sets it to null and run's finally calls reset, so after
     * a finished request the next startRequest builds a new worker.
     */
    RequestWorker worker = null;

    public LoadingForm form = null;

    /**
     * Holds the thread most recently started by startThread.
     */
    public static Thread thread = null;

    String url = "";

    String requestMethod = "";

    BaseController listener = null;

    /**
     * Set by getInstance and cleared by reset; while it is true, the reconnect loop in
     * openConnection ends without another attempt, and the failure branch of run calls reset.
     */
    boolean busy = false;

    // Runnable that performs the request and can start its own thread
    abstract class RequestWorker implements Runnable {
        public abstract void startThread();
    }

    /**
     * Only getInstance calls this; the constructor publishes itself through instance.
     */
    private HttpFetcher() {
        instance = this;
    }

    /**
     * Each call, not just the first, rebinds form to the current LoadingForm, clears cancelled and
     * sets busy; startRequest then uses form without a null check.
     */
    public final static HttpFetcher getInstance() {
        if (instance == null) {
            new HttpFetcher();
        }
        instance.form = LoadingForm.getInstance();

        // The commands are created once and kept in LocalizedMenus; the pipe-separated text is
        // handed to pickLocalized.
        if (LocalizedMenus.cancelCommand == null) {
            LocalizedMenus.cancelCommand = new Command(LocalizedMenus.pickLocalized("Cancel|Cancelar|Abbrechen|Annuler|Annulla"), Command.BACK, 3);
        }
        if (LocalizedMenus.okCommand == null) {
            LocalizedMenus.okCommand = new Command(LocalizedMenus.pickLocalized(" "), Command.OK, 1);
        }

        cancelled = false;
        instance.busy = true;

        return instance;
    }

    /**
     * Does nothing until getInstance has bound a form.
     */
    public final void showStatus(String status, int progress) {
        if (form != null) {
            form.setMessageAndProgress(status, progress);
        }
    }

    // Start Http Request
    public final void startRequest(String url, String requestMethod,
            BaseController listener) throws Exception {
        // startRequest returns as soon as the worker thread is started; the result reaches
        // listener later, on that thread.
        System.gc();
        cancelled = false;
        this.listener = listener;

        // Both commands are added on each request; in MIDP, adding a command already on the form
        // has no effect.
        form.addCommand(LocalizedMenus.okCommand);
        form.addCommand(LocalizedMenus.cancelCommand);

        this.url = url;
        this.requestMethod = requestMethod;
        // Create Thread for Connecting
        if (worker == null) {
            // The worker reads url and requestMethod from the fetcher's fields when it runs, not
            // from startRequest's arguments.
            worker = new RequestWorker() {
                // Open Http Connection
                public final boolean openConnection(String url,
                        String method) throws IOException {
                    // Returns whether connection is set after the attempt; a null or blank url, or
                    // a cancel before the call, opens nothing.
                    String address = "";

                    if (url != null && url.trim().length() > 0 && !cancelled) {
                        // A POST sends the query in its body, so it is stripped from the url; a
                        // GET keeps it
                        if (url != null) {
                            // For a POST, 'data?city=1' becomes 'data' and sendRequest sends
                            // 'city=1' as the body; a url with no '?' is used whole.
                            if (url.indexOf("?") >= 0 && method == "POST") {
                                address = url.substring(0, url.indexOf("?"));
                            } else {
                                address = url;
                            }
                        }
                        if (cancelled) {
                            reset();
                            return false;
                        }
                        // Open connection, retrying while it is NULL
                        connection = (HttpConnection) Connector.open(address, // Url
                                Connector.READ_WRITE, // Read Write Mode
                                true);
                        // Another attempt is made only while neither cancelled nor busy is set.
                        while (connection == null && address != null) {
                            if (cancelled || instance.busy) {
                                break;
                            }
                            connection = (HttpConnection) Connector.open(
                                    address, // Url
                                    Connector.READ_WRITE, // Read Write Mode
                                    true);
                        }
                    }
                    return connection != null;
                }

                // Only 200 counts as success; 400, 500, any other code and the -1 that sendRequest
                // returns on failure all give false.
                public final boolean isSuccessCode(int code) {
                    try {
                        switch (code) {
                        case HttpConnection.HTTP_OK:
                            return true;
                        case HttpConnection.HTTP_BAD_REQUEST:
                            return false;
                        case HttpConnection.HTTP_INTERNAL_ERROR:
                            return false;
                        }

                    } catch (Exception exe) {
                        exe.printStackTrace();
                    }
                    return false;
                }

                // Send Http Request
                public final int sendRequest(String url, String method)
                        throws IOException {
                    // Sets the request headers and, for POST, writes the body, then returns the
                    // response status; -1 means no connection or an exception while preparing the
                    // request.
                    OutputStream dos = null;
                    DataOutputStream dout = null;
                    ByteArrayOutputStream bouts = null;
                    byte[] data = null;

                    try {
                        if (connection != null && !cancelled) {

                            // Set Required User Agent
                            connection.setRequestProperty("User-Agent",
                                    "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                            // Set Localize
                            connection.setRequestProperty("Content-Language",
                                    "en-US");
                            // Connection must be CLOSE
                            connection.setRequestProperty("Connection",
                                    "close");
                            connection.setRequestProperty("Accept",
                                    "application/octet-stream");
                            // The body is written with writeUTF, so it is a two-byte length
                            // followed by the text; for the query 'a=1' that is 5 bytes and
                            // Content-Length is '5'.
                            if (method == "POST") {
                                bouts = new ByteArrayOutputStream();
                                dout = new DataOutputStream(bouts);
                                // With no '?' in url, indexOf gives -1 and the whole url becomes
                                // the body.
                                dout.writeUTF(url.substring(
                                        url.indexOf("?") + 1, url.length()));

                                data = bouts.toByteArray();

                                // Method and headers must be set before openOutputStream, since
                                // opening the stream moves the connection out of its setup state.
                                connection.setRequestMethod(HttpConnection.POST);
                                connection.setRequestProperty("Content-Length",
                                        Integer.toString(data.length));
                                dos = connection.openOutputStream();
                                dos.write(data);
                            } else {
                                connection.setRequestMethod(HttpConnection.GET);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // run treats this -1 like any other failed status and shows the
                        // communication error.
                        return -1;
                    } finally {
                        // The streams exist only once a POST body was started; if the connection
                        // was null or cancelled, bouts is still null here.
                        if (method == "POST" && bouts != null) {
                            bouts.close();
                            if (dos != null) {
                                dos.close();
                            }
                            dout.close();
                        }
                    }

                    // getResponseCode is outside the try, so an IOException while the request is
                    // sent and the status read goes to run's catch instead of returning -1.
                    return connection != null ? connection
                            .getResponseCode() : -1;
                }

                // Open Input Stream
                public final DataInputStream openInput() throws Exception {
                    // On cancel the connection is released and null is returned, which reaches the
                    // parser as a null stream.
                    if (cancelled) {
                        reset();
                        return null;
                    } else {
                        return new DataInputStream(connection
                                .openInputStream());
                    }
                }

                // Drives one request from start to finish, raising the form's progress through 3,
                // 20, 52, 70, 90 and 100 and checking cancelled between steps, so a cancel ends
                // the run after reset without a message.
                public final void run() {
                    DataInputStream dis = null;
                    int code = -1;

                    try {
                        form.fillProgress(1);
                        showStatus(LocalizedMenus.pickLocalized("Finding...|Buscando...|Suche...|Recherche en cours...|Cercando..."), 3);
                        if (cancelled) {
                            reset();
                            return;
                        }
                        // Open Http Connection
                        if (openConnection(url, requestMethod)) {
                            if (cancelled) {
                                reset();
                                return;
                            }

                            showStatus(LocalizedMenus.pickLocalized("Finding...|Buscando...|Suche...|Recherche en cours...|Cercando..."), 20);
                            // Send Request and get code
                            code = sendRequest(url, requestMethod);
                            showStatus(LocalizedMenus.pickLocalized("Connecting...|Conectando...|Verbindung...|Connecté...|Connettando..."), 52);
                        }
                        // there is connection and result code is 200 means OK
                        if (isSuccessCode(code) && !cancelled) {
                            showStatus(LocalizedMenus.pickLocalized("Retrieving...|Descargando...|Abruf...|Localisant...|Ricuperando..."), 70);
                            // If no error then start to parse
                            if (cancelled) {
                                reset();
                                return;
                            }
                            dis = openInput();

                            showStatus(LocalizedMenus.pickLocalized("Processing...|Procesando...|Verarbeitung...|En procès...|Processando..."), 90);
                            // The handler reads the body from dis; a null result is taken as a
                            // parse error.
                            Vector result = listener.dataHandler.parse(dis);
                            // Check For reset
                            if (cancelled) {
                                reset();
                                return;
                            }
                            // if parse error occurred
                            if (result == null) {
                                // After this message the null result is still passed to
                                // onDataReceived below.
                                WeatherNavigator.instance.messageSourceId=fetchMode;
                                WeatherNavigator.instance.showMessage(fetchMode, LocalizedMenus.pickLocalized(LocalizedMenus.communicationError)); // Communication
                                                                                                // Error
                            }
                            // Check For reset
                            if (cancelled) {
                                reset();
                                return;
                            }

                            // Return result to listener
                            listener.onDataReceived(result);
                            showStatus(LocalizedMenus.pickLocalized("Displaying...|A desplegar...|Anzeige...|Affichant...|Visualizzando..."), 100);
                        } else {
                            if ((cancelled)) {
                                reset();
                                return;
                            }
                            // busy is still true here unless reset already ran, so the connection
                            // is released before the error message is shown.
                            if (instance.busy) {
                                reset();
                            }
                            WeatherNavigator.instance.messageSourceId=fetchMode;
                            WeatherNavigator.instance.showMessage(fetchMode, LocalizedMenus.pickLocalized(LocalizedMenus.communicationError));
                        }
                    } catch (Exception e) {
                        // A failure caused by cancelling is not reported; only other exceptions
                        // show the communication error.
                        if ((cancelled)) {
                            reset();
                            return;
                        }
                        e.printStackTrace();
                        WeatherNavigator.instance.messageSourceId=fetchMode;
                        WeatherNavigator.instance.showMessage(fetchMode, LocalizedMenus.pickLocalized(LocalizedMenus.communicationError));
                        showStatus("", 0);
                    } finally {
                        // Runs on every path, including the early returns after reset: the status
                        // line is cleared, the stream and connection are closed with errors
                        // ignored, and reset clears the fetcher for the next request.
                        showStatus("", 0);
                        
                        try {
                            dis.close();
                            if (connection != null) {
                                connection.close();
                            }
                            connection = null;
                        } catch (Exception e) {
                        }
                        reset();
                    }
                }

                // Each call starts a new thread on this same runnable and stores it in the static
                // thread field.
                public final void startThread() {
                    thread = new Thread(this);
                    thread.start();
                }
            };
        }
        worker.startThread();
    }

    /**
     * Called by the worker on cancel and at the end of each run; since it clears worker and
     * listener, the next startRequest needs a listener again and builds a fresh worker. Exceptions
     * from close are ignored.
     */
    public final void reset() {
        try {
            if (connection != null) {
                connection.close();
            }
            connection = null;
            listener = null;
            worker = null;
            cancelled = false;
            instance.busy = false;
        } catch (Exception exe) {
        }
    }
}
