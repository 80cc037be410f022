/*
 * Diagnoses the route to one host. startNetDiagnosis cleans the host string, records app and
 * network details, resolves the host, times TCP connects to the first address, pings it through
 * the shell, then traces hops by pinging with rising TTL values. Every step goes through
 * recordStep, which appends to logInfo and posts that piece to the main thread; the whole log is
 * posted last. The volatile running flag is checked before each step, connect attempt and hop, so
 * stopNetDialogsis ends the run early without cutting short the step in progress.
 */
package com.lansaren.android.networkdetection.netease.LDNetDiagnoService;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for NetEase's LDNetDiagnoService (network diagnosis: environment, DNS, TCP connect, ping
 * and a ping-based traceroute to one host), which no registry serves. execute() runs the
 * diagnosis on a worker thread and reports through {@link LDNetDiagnoListener} on the main thread.
 * The JNI traceroute of the library is absent: the ping-based route is always used.
 */
public class LDNetDiagnoService {

    private static final int PORT = 80;
    private static final int CONN_TIMES = 3;
    /**
     * Per connect attempt; with CONN_TIMES 3, an unreachable host can hold the connect step for up
     * to 18 seconds.
     */
    private static final int TIMEOUT_MS = 6000;
    private static final int MAX_HOPS = 30;
    private static final Pattern FROM_IP = Pattern.compile("(?i)from\\s+\\(?([0-9a-fA-F.:]+)\\)?");

    private final Context context;
    private final String appCode;
    private final String appName;
    private final String uid;
    private final String deviceId;
    private final String domain;
    private final String target;
    private final String carrierName;
    private final String isoCountryCode;
    private final String mobileCountryCode;
    private final String mobileNetCode;
    private final boolean debug;
    private final LDNetDiagnoListener listener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final StringBuilder logInfo = new StringBuilder();
    /**
     * Volatile because stopNetDialogsis clears it from another thread while the worker reads it.
     */
    private volatile boolean running;
    private boolean useJNICTrace;

    public LDNetDiagnoService(Context context, String appCode, String appName, String uid, String deviceId,
                              String domain, String target, String carrierName, String isoCountryCode,
                              String mobileCountryCode, String mobileNetCode, boolean debug,
                              LDNetDiagnoListener listener) {
        this.context = context;
        this.appCode = appCode;
        this.appName = appName;
        this.uid = uid;
        this.deviceId = deviceId;
        this.domain = domain;
        this.target = target;
        this.carrierName = carrierName;
        this.isoCountryCode = isoCountryCode;
        this.mobileCountryCode = mobileCountryCode;
        this.mobileNetCode = mobileNetCode;
        this.debug = debug;
        this.listener = listener;
    }

    /**
     * Kept for the library's API; there is no native traceroute here.
     */
    public void setIfUseJNICTrace(boolean use) {
        this.useJNICTrace = use;
    }

    /**
     * Starts the diagnosis on a worker thread; the parameters are not used (as in the library).
     */
    public void execute(String... params) {
        running = true;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The returned log is dropped here; the listener gets it through
                // OnNetDiagnoFinished.
                startNetDiagnosis();
            }
        }, "LDNetDiagnoService");
        thread.start();
    }

    /**
     * Stops the running diagnosis after its current step.
     */
    public void stopNetDialogsis() {
        running = false;
    }

    public void printLogInfo() {
        if (debug) {
            System.out.print(logInfo);
        }
    }

    /**
     * Runs every step in the calling thread and returns the whole log.
     */
    public String startNetDiagnosis() {
        String host = !TextUtils.isEmpty(target) ? target.trim() : (domain == null ? "" : domain.trim());
        host = host.replaceFirst("(?i)^[a-z]+://", "");
        int slash = host.indexOf('/');
        if (slash >= 0) {
            host = host.substring(0, slash);
        }
        running = true;
        recordStep("Start diagnosis: " + host + "\n");
        recordStep("App code: " + appCode + "\nApp name: " + appName + "\nUID: " + uid
                + "\nDevice id: " + deviceId + "\nDomain: " + domain + "\nCarrier: " + carrierName
                + "\nISO country code: " + isoCountryCode + "\nMobile country code: " + mobileCountryCode
                + "\nMobile network code: " + mobileNetCode + "\n");
        recordStep("Network type: " + networkType() + "\n");

        InetAddress[] addresses = null;
        // An empty host skips DNS, connect, ping and traceroute, so only the environment details
        // are logged.
        if (running && !TextUtils.isEmpty(host)) {
            long start = System.currentTimeMillis();
            try {
                addresses = InetAddress.getAllByName(host);
                StringBuilder sb = new StringBuilder("DNS result (" + (System.currentTimeMillis() - start) + "ms): ");
                for (InetAddress address : addresses) {
                    sb.append(address.getHostAddress()).append(' ');
                }
                recordStep(sb.append('\n').toString());
            } catch (Exception e) {
                recordStep("DNS failed: " + e + "\n");
            }
        }
        if (running && addresses != null && addresses.length > 0) {
            connect(addresses[0]);
        }
        if (running && !TextUtils.isEmpty(host)) {
            recordStep("\nPing " + host + ":\n");
            String out = exec("ping -c 4 " + host);
            // exec returns "" both when the command cannot run and when it prints nothing.
            recordStep(out.isEmpty() ? "ping unavailable\n" : out);
        }
        if (running && !TextUtils.isEmpty(host)) {
            // Hop addresses are compared with this value: the first resolved address, or the host
            // string when DNS failed.
            traceRoute(host, addresses != null && addresses.length > 0 ? addresses[0].getHostAddress() : host);
        }
        // Logged whether the run finished or was stopped.
        recordStep("\nDiagnosis finished\n");
        running = false;
        final String log = logInfo.toString();
        printLogInfo();
        // Posted after every update of this run on the same main looper, so OnNetDiagnoFinished
        // comes after the last OnNetDiagnoUpdated.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnNetDiagnoFinished(log);
                }
            }
        });
        return log;
    }

    private void connect(InetAddress address) {
        recordStep("\nTCP connect " + address.getHostAddress() + ":" + PORT + "\n");
        for (int i = 0; i < CONN_TIMES && running; i++) {
            long start = System.currentTimeMillis();
            // A new socket per attempt, closed in finally whether the connect succeeded or threw.
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(address, PORT), TIMEOUT_MS);
                recordStep((i + 1) + "'s time=" + (System.currentTimeMillis() - start) + "ms\n");
            } catch (Exception e) {
                // A timeout after TIMEOUT_MS lands here with its message.
                recordStep((i + 1) + "'s failed: " + e.getMessage() + "\n");
            } finally {
                try {
                    socket.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private void traceRoute(String host, String targetIp) {
        recordStep("\nTraceroute " + host + ":\n");
        for (int ttl = 1; ttl <= MAX_HOPS && running; ttl++) {
            // One packet, a 2-second wait and TTL set to ttl; a router that drops the packet at
            // that TTL names itself in the reply.
            String out = exec("ping -c 1 -W 2 -t " + ttl + " " + host);
            // Empty output ends the whole trace rather than logging a star for every remaining
            // TTL.
            if (out.isEmpty()) {
                recordStep("traceroute unavailable\n");
                return;
            }
            Matcher m = FROM_IP.matcher(out);
            // Output without "from" is logged as "*", like a silent hop in traceroute.
            String hop = m.find() ? m.group(1) : "*";
            recordStep(ttl + "\t" + hop + "\n");
            // The leading space keeps " 100% packet loss" from matching, so only a reply that
            // reached its target with no loss ends the trace early.
            if (hop.equals(targetIp) || out.contains(" 0% packet loss")) {
                return;
            }
        }
    }

    /**
     * Reads standard output only and returns "" on any exception.
     */
    private String exec(String command) {
        StringBuilder sb = new StringBuilder();
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(command);
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append('\n');
            }
            reader.close();
            // Output is read to its end before waiting, so waitFor returns once the process exits.
            process.waitFor();
        } catch (Exception e) {
            return "";
        } finally {
            if (process != null) {
                process.destroy();
            }
        }
        return sb.toString();
    }

    private String networkType() {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getTypeName();
        } catch (Exception e) {
            return "unknown";
        }
    }

    /**
     * Runs on the worker thread; each piece is posted on its own, so the listener sees the pieces
     * in the order they were logged.
     */
    private void recordStep(final String step) {
        logInfo.append(step);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.OnNetDiagnoUpdated(step);
                }
            }
        });
    }
}
