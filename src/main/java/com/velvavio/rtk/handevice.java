/*
 * Text handed to ParseNMEAStream is cut into lines, and each '$' sentence goes to parseSentence,
 * which overwrites the public static fields by sentence type and returns true for GGA. GSA
 * sentences fill usedPrns, which parseGsv consults, so a satellite counts as used according to the
 * last GSA parsed before its GSV. CORS replies go separately to ParseGetCorsParm and
 * ParseSetCorsParmAck, which report through callbackConfig. Connection, OTA and account commands
 * are forwarded to BluetoothService and DeviceOtaUpgrade. All state is static and shared by every
 * caller; of the parsers, only ParseNMEAStream is synchronized.
 */
package com.velvavio.rtk;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Static front of the RTK receiver: connects through BluetoothService, keeps the latest position
 * read from the device's NMEA sentences (GGA, RMC, GSA, GSV, GST) and forwards events to the
 * registered listeners. CORS account commands are AT lines in the form the device's other
 * commands use ("AT+SDK_DEV_STA=GET", "AT+OTA=..."): the reply echoes the command, then "OK".
 */
public class handevice {
    private static final String TAG = "handevice";

    /**
     * The reply parsers search for these same strings, so changing one also changes which replies
     * are recognised.
     */
    private static final String CMD_CORS_GET = "AT+CORS_PARM=GET";
    private static final String CMD_CORS_SET = "AT+CORS_PARM=SET";
    private static final String CMD_PHONE_CORS_SET = "AT+PHONE_CORS_PARM=SET";

    /**
     * Listeners are plain static fields, and each dispatch checks for null, so an unset listener
     * simply drops its events.
     */
    public static LocationListener callbackLoc;
    public static ConfigDeviceInfoListener callbackConfig;
    public static otaUpgradeListener callbackOta;

    /**
     * Written by each GGA as signed decimal degrees; an empty coordinate field yields 0.
     */
    public static double Latitude;
    public static double Longitude;
    public static double Altitude;
    /**
     * GGA field 11, the geoid separation in NMEA terms; 0 when the sentence ends earlier.
     */
    public static double AltitudeCorr;
    public static int FixType;
    /**
     * Total satellites over the latest GSV lists of all talkers, updated whenever any talker
     * completes its group.
     */
    public static int nSatsInView;
    public static int nSatsInUse;
    /**
     * Written by both GGA and GSA, so it holds whichever arrived last.
     */
    public static double Hdop;
    public static double Vdop;
    public static double Pdop;
    public static double Tdop;
    /**
     * From GST: the latitude and longitude errors combined as a root sum of squares.
     */
    public static double hRMS;
    public static double vRMS;
    /**
     * RMC speed converted from knots to km/h.
     */
    public static double Speed;
    public static double Direction;
    public static double XZAng;
    /**
     * UTC milliseconds since the epoch from the RMC time and date; 0 when either is missing.
     */
    public static long time;
    /**
     * GGA field 13, the age of differential data; 0 when the sentence ends earlier.
     */
    public static double CorsAge;
    public static int CorsSta;
    public static long CorsRevDatSize;
    /**
     * Set by ParseGetCorsParm; they start as empty strings.
     */
    public static String CorsIP = "";
    public static String CorsPort = "";
    public static String CorsSource = "";
    public static double BattVol;
    public static int BattPower;
    public static String UniqueSN = "";
    public static String HardVer = "";
    public static String SoftVer = "";
    public static String Imei = "";
    public static String Imsi = "";
    public static String Iccid = "";

    /**
     * Stored and read back through the setters and getters below; all five start true.
     */
    private static boolean supportGps = true;
    private static boolean supportBds = true;
    private static boolean supportGal = true;
    private static boolean supportGlo = true;
    private static boolean supportQzss = true;
    private static int posFreq = 1;
    private static int qxSdkCoordSys = 0;

    /**
     * PRNs the last GSA sentences listed as used in the fix.
     */
    private static final Set<Integer> usedPrns = new HashSet<>();
    /**
     * Satellites of the last complete GSV group of each talker (GP, GB, GL, ...).
     */
    private static final Map<String, List<SatelliteInfo>> satellites = new LinkedHashMap<>();
    /**
     * Holds the text after the last newline until a later call completes that line.
     */
    private static final StringBuilder pending = new StringBuilder();

    private handevice() {
    }

    /**
     * Replaces any earlier listener; null stops location events.
     */
    public static void setLocationListener(LocationListener listener) {
        callbackLoc = listener;
    }

    public static void setConfigListener(ConfigDeviceInfoListener listener) {
        callbackConfig = listener;
    }

    public static void setOtaListener(otaUpgradeListener listener) {
        callbackOta = listener;
    }

    public static void connect(String deviceAddress) {
        BluetoothService.getInstance().connect(deviceAddress);
    }

    public static void disconnect() {
        BluetoothService.getInstance().stop();
    }

    public static int getConnectState() {
        return BluetoothService.getInstance().getState();
    }

    public static void otaUpgradeStart(byte[] data) {
        DeviceOtaUpgrade.start(data);
    }

    public static void getAccount() {
        // Sends the line ending in CR LF, encoded with the platform default charset;
        // ParseGetCorsParm reads the reply.
        BluetoothService.getInstance().write((CMD_CORS_GET + "\r\n").getBytes());
    }

    public static void setAccount(String id, String user, String password, String secretId, String secretKey) {
        // Fields follow the command, comma-separated in argument order. A null argument is written
        // as the text null by string concatenation.
        BluetoothService.getInstance().write((CMD_CORS_SET + "," + id + "," + user + "," + password + ","
                + secretId + "," + secretKey + "\r\n").getBytes());
    }

    public static void setPhoneAccount(String id, String user, String password, String secretId, String secretKey) {
        // Same layout under the phone command; its acknowledgement goes to onSetPhoneCorsParaAck.
        BluetoothService.getInstance().write((CMD_PHONE_CORS_SET + "," + id + "," + user + "," + password + ","
                + secretId + "," + secretKey + "\r\n").getBytes());
    }

    public static void setSupportGps(boolean support) {
        supportGps = support;
    }

    public static void setSupportBds(boolean support) {
        supportBds = support;
    }

    public static void setSupportGal(boolean support) {
        supportGal = support;
    }

    public static void setSupportGlo(boolean support) {
        supportGlo = support;
    }

    public static void setSupportQzss(boolean support) {
        supportQzss = support;
    }

    public static void setSupportAllGnss() {
        supportGps = supportBds = supportGal = supportGlo = supportQzss = true;
    }

    public static boolean isSupportGps() {
        return supportGps;
    }

    public static boolean isSupportBds() {
        return supportBds;
    }

    public static boolean isSupportGal() {
        return supportGal;
    }

    public static boolean isSupportGlo() {
        return supportGlo;
    }

    public static boolean isSupportQzss() {
        return supportQzss;
    }

    public static void setPosFreq(int freq) {
        posFreq = freq;
    }

    public static int getPosFreq() {
        return posFreq;
    }

    /**
     * 1 = ITRF2008, 2 = WGS84, 3 = CGCS2000.
     */
    public static void setQxSdkCoordSys(int coordSys) {
        qxSdkCoordSys = coordSys;
    }

    public static int getQxSdkCoordSys() {
        return qxSdkCoordSys;
    }

    /**
     * Feeds received text; complete NMEA lines are parsed, a partial last line waits for the next
     * read. Returns true when a position sentence (GGA) was parsed.
     */
    public static synchronized boolean ParseNMEAStream(String data) {
        // Appended first, so a line split across calls is parsed once its newline arrives.
        pending.append(data);
        boolean position = false;
        int end;
        // Each pass removes one line together with its newline; trim also strips the CR of CR LF
        // endings.
        while ((end = pending.indexOf("\n")) >= 0) {
            String line = pending.substring(0, end).trim();
            pending.delete(0, end + 1);
            // Text before the '$' is skipped, and lines with no '$', such as an AT reply's OK, are
            // dropped.
            int start = line.indexOf('$');
            if (start < 0) {
                continue;
            }
            // Bad numbers or short sentences throw. Catching per line keeps one bad sentence from
            // stopping the rest.
            try {
                if (parseSentence(line.substring(start))) {
                    position = true;
                }
            } catch (RuntimeException e) {
                Logger.w(TAG, "bad NMEA sentence: " + line);
            }
        }
        // Only an unfinished line remains here; past 4096 characters without a newline it is
        // thrown away.
        if (pending.length() > 4096) {
            pending.setLength(0);
        }
        // True if any GGA in this chunk parsed, whatever happened to the other lines.
        return position;
    }

    private static boolean parseSentence(String sentence) {
        // '$' is at index 0, so star > 0 means a checksum tail, which is cut off along with the
        // '$'.
        int star = sentence.indexOf('*');
        String body = star > 0 ? sentence.substring(1, star) : sentence.substring(1);
        // Limit -1 keeps trailing empty fields, so each index stays the NMEA field number even
        // when most fields are empty.
        String[] f = body.split(",", -1);
        // The address needs two talker letters and a three-letter type: GPGGA gives talker GP and
        // type GGA.
        if (f[0].length() < 5) {
            return false;
        }
        String talker = f[0].substring(0, 2);
        String type = f[0].substring(2);
        switch (type) {
            case "GGA":
                // GGA fields: 2 and 3 are latitude and hemisphere, 4 and 5 longitude, 6 the
                // quality indicator, 7 satellites used, 8 HDOP, and 9 altitude.
                Latitude = toDegrees(f[2], f[3]);
                Longitude = toDegrees(f[4], f[5]);
                FixType = toInt(f[6]);
                nSatsInUse = toInt(f[7]);
                Hdop = toDouble(f[8]);
                Altitude = toDouble(f[9]);
                AltitudeCorr = f.length > 11 ? toDouble(f[11]) : 0;
                CorsAge = f.length > 13 ? toDouble(f[13]) : 0;
                // Mirrors the position and the whole sentence from '$', checksum included, into
                // BluetoothService's static fields.
                BluetoothService.Latitude = Latitude;
                BluetoothService.Longitude = Longitude;
                BluetoothService.GGA = sentence;
                if (callbackLoc != null) {
                    callbackLoc.onLocationChanged();
                }
                return true;
            case "RMC":
                // Field 7 is speed in knots, so 10 knots becomes 18.52 km/h.
                Speed = toDouble(f[7]) * 1.852;
                Direction = toDouble(f[8]);
                time = toTime(f[1], f[9]);
                return false;
            case "GSA":
                // Mode 1 means no position, so the used set empties and no satellite shows as
                // used.
                if ("1".equals(f[2])) {
                    usedPrns.clear();
                    return false;
                }
                if (f.length < 17) {
                    return false;
                }
                // && binds first. A GP sentence, or a GN sentence whose system id at index 18 is 1
                // or absent, starts a fresh set. Other GN sentences and other talkers add to it,
                // so GN with id 1 followed by GN with id 4 leaves the union of both.
                if ("GP".equals(talker) || "GN".equals(talker) && "1".equals(f.length > 18 ? f[18] : "1")) {
                    usedPrns.clear();
                }
                // Indices 3 to 14 are the twelve PRN slots; empty slots are skipped.
                for (int i = 3; i <= 14; i++) {
                    if (!f[i].isEmpty()) {
                        usedPrns.add(toInt(f[i]));
                    }
                }
                Pdop = toDouble(f[15]);
                Hdop = toDouble(f[16]);
                Vdop = toDouble(f[17]);
                return false;
            case "GSV":
                parseGsv(talker, f);
                return false;
            case "GST":
                // GST fields 6, 7 and 8 are the latitude, longitude and altitude errors; 0.3 and
                // 0.4 give hRMS 0.5.
                double latErr = toDouble(f[6]);
                double lonErr = toDouble(f[7]);
                hRMS = Math.sqrt(latErr * latErr + lonErr * lonErr);
                vRMS = toDouble(f[8]);
                return false;
            default:
                return false;
        }
    }

    /**
     * One GSV sentence carries up to four satellites; the last sentence of a talker's group
     * (message number equals message count) reports the satellites of all talkers.
     */
    private static void parseGsv(String talker, String[] f) {
        int total = toInt(f[1]);
        int number = toInt(f[2]);
        int satType = satType(talker);
        List<SatelliteInfo> group = satellites.get(talker);
        // Sentence 1 replaces the talker's list, dropping its previous group; later sentences
        // append to it.
        if (group == null || number == 1) {
            group = new ArrayList<>();
            satellites.put(talker, group);
        }
        int fields = f.length;
        // Satellites come in blocks of four after index 3, so one leftover field is a trailing
        // signal id. Four satellites plus an id make 21 fields: (21-4)%4 = 1, so signalId is
        // f[20]. With 20 fields it is 0.
        int signalId = (fields - 4) % 4 == 1 ? toInt(f[fields - 1]) : 0;
        // i + 3 < fields needs a full block, so the trailing signal id is never read as a PRN.
        for (int i = 4; i + 3 < fields; i += 4) {
            if (f[i].isEmpty()) {
                continue;
            }
            int prn = toInt(f[i]);
            // The used flag is 1 when the PRN is in the last GSA set. An empty elevation gives 0
            // through toInt, while the next two fields are passed as -1 when empty.
            group.add(new SatelliteInfo(satType, usedPrns.contains(prn) ? 1 : 0, signalId, prn,
                    toInt(f[i + 1]), f[i + 2].isEmpty() ? -1 : toInt(f[i + 2]), f[i + 3].isEmpty() ? -1 : toInt(f[i + 3])));
        }
        // On a talker's last sentence, the lists of all talkers merge in first-seen order. Other
        // talkers give their latest list, which may be a group still in progress.
        if (number == total) {
            List<SatelliteInfo> all = new ArrayList<>();
            for (List<SatelliteInfo> list : satellites.values()) {
                all.addAll(list);
            }
            nSatsInView = all.size();
            if (callbackLoc != null) {
                callbackLoc.onReceiveSatellite(all);
            }
        }
    }

    /**
     * Unlisted talkers, GN included, map to 0.
     */
    private static int satType(String talker) {
        switch (talker) {
            case "GP":
                return 1;
            case "BD":
            case "GB":
                return 2;
            case "GA":
                return 3;
            case "GQ":
                return 4;
            case "GL":
                return 5;
            default:
                return 0;
        }
    }

    /**
     * Parses the reply to getAccount: "AT+CORS_PARM=GET,ip,port,account,password,source ... OK".
     */
    public static boolean ParseGetCorsParm(String data) {
        // The reply may follow other text, so parsing starts at the echoed command.
        int start = data.indexOf(CMD_CORS_GET);
        if (start < 0) {
            return false;
        }
        String reply = data.substring(start);
        // Without OK, nothing changes and false is returned, so a reply cut short leaves the
        // fields as they were.
        int ok = reply.indexOf("OK");
        if (ok < 0) {
            return false;
        }
        // Field 0 is the echoed command itself. 'AT+CORS_PARM=GET,ip,port,acc,pwd,src' followed by
        // OK gives ip, port, acc, pwd and src in fields 1 to 5.
        String[] f = reply.substring(0, ok).trim().split(",", -1);
        if (f.length < 6) {
            return false;
        }
        // Only ip, port and source are stored; the account and password go to the listener alone.
        CorsIP = f[1].trim();
        CorsPort = f[2].trim();
        CorsSource = f[5].trim();
        if (callbackConfig != null) {
            callbackConfig.onGetCorsParaSuccess(CorsIP, CorsPort, f[3].trim(), f[4].trim(), CorsSource);
        }
        return true;
    }

    /**
     * Parses the acknowledgement of setAccount / setPhoneAccount: the echoed command followed by
     * "OK" (status 1) or "ERROR" (status 0).
     */
    public static boolean ParseSetCorsParmAck(String data) {
        // The phone command is looked for first, so when both echoes are present the phone
        // acknowledgement wins.
        boolean phone = data.contains(CMD_PHONE_CORS_SET);
        int start = data.indexOf(phone ? CMD_PHONE_CORS_SET : CMD_CORS_SET);
        if (start < 0) {
            return false;
        }
        String reply = data.substring(start);
        int status;
        // OK anywhere after the echo counts, and it is checked before ERROR. If neither is
        // present, the method returns false and calls no callback.
        if (reply.contains("OK")) {
            status = 1;
        } else if (reply.contains("ERROR")) {
            status = 0;
        } else {
            return false;
        }
        if (callbackConfig != null) {
            if (phone) {
                callbackConfig.onSetPhoneCorsParaAck(status);
            } else {
                callbackConfig.onSetCorsParaAck(status);
            }
        }
        return true;
    }

    /**
     * ddmm.mmmm plus hemisphere to signed decimal degrees.
     */
    private static double toDegrees(String value, String hemisphere) {
        if (value.isEmpty()) {
            return 0;
        }
        double raw = Double.parseDouble(value);
        // For 4807.038 with N: degrees is 48 and minutes 7.038, so the result is 48 + 7.038 / 60 =
        // 48.1173. S or W negates it.
        int degrees = (int) (raw / 100);
        double result = degrees + (raw - degrees * 100) / 60.0;
        return "S".equals(hemisphere) || "W".equals(hemisphere) ? -result : result;
    }

    /**
     * hhmmss.ss and ddmmyy (UTC) to milliseconds since the epoch; 0 when either is missing.
     */
    private static long toTime(String hhmmss, String ddmmyy) {
        if (hhmmss.length() < 6 || ddmmyy.length() < 6) {
            return 0;
        }
        // clear() zeroes the fields that set() does not touch, milliseconds included, so only the
        // parsed values count.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.clear();
        // yy is read as 20yy, and the 1-based month becomes Calendar's 0-based one.
        calendar.set(2000 + Integer.parseInt(ddmmyy.substring(4, 6)), Integer.parseInt(ddmmyy.substring(2, 4)) - 1,
                Integer.parseInt(ddmmyy.substring(0, 2)), Integer.parseInt(hhmmss.substring(0, 2)),
                Integer.parseInt(hhmmss.substring(2, 4)), Integer.parseInt(hhmmss.substring(4, 6)));
        // The fraction of the seconds becomes milliseconds: 083015.25 adds 250.
        double seconds = Double.parseDouble(hhmmss.substring(4));
        return calendar.getTimeInMillis() + Math.round((seconds - (int) seconds) * 1000);
    }

    private static int toInt(String value) {
        // Parsed through Double so 07.0 also works, truncating toward zero. An empty field gives 0
        // and other text throws.
        return value.isEmpty() ? 0 : (int) Double.parseDouble(value);
    }

    private static double toDouble(String value) {
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }
}
