package cn.com.senter.mediator;

import android.content.Context;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.Reader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Properties;

/**
 * Stand-in for Senter's Bluetooth ID-card reader: the card on the reader is the file named by the
 * system property "senter.card.file" (UTF-8 "key=value" lines: name, sex, ethnicity, birth,
 * address, cardNo, authority, period, and photo = path of the card photo, a JPEG or PNG of at most
 * 20480 bytes, relative to the card file). No property or no such file: no card on the reader.
 * Progress goes to the Handler with the codes that Error.GetErrorText names.
 */
public class BluetoothReader {
    public static final String CARD_FILE = "senter.card.file";

    private Handler handler;
    private Context context;
    private String mac = "", serverAddress = "";
    private int serverPort;

    public BluetoothReader(Handler handler, Context context) {
        this.handler = handler;
        this.context = context;
    }

    /** Connects to the reader at this address. */
    public boolean registerBlueCard(String mac) {
        this.mac = mac;
        handler.obtainMessage(112, mac).sendToTarget();
        return true;
    }

    public boolean unRegisterBlueCard() {
        handler.obtainMessage(128, mac).sendToTarget();
        return true;
    }

    public void setServerAddress(String address) {
        serverAddress = address;
    }

    public void setServerPort(int port) {
        serverPort = port;
    }

    /**
     * Reads the card: its fields and photo as the reader's JSON (avatar: the photo's bytes, 0-255),
     * or an error code: "1" no card, "2" the card could not be read.
     */
    public String readCard_Sync() {
        handler.obtainMessage(10000001).sendToTarget();
        String path = System.getProperty(CARD_FILE);
        if (path == null || !new File(path).isFile()) return "1";
        try {
            File f = new File(path);
            Properties p = new Properties();
            Reader r = Files.newBufferedReader(f.toPath(), Charset.forName("UTF-8"));
            p.load(r);
            r.close();
            JSONObject card = new JSONObject();
            for (String k : new String[]{"name", "sex", "ethnicity", "birth", "address", "cardNo", "authority", "period"})
                card.put(k, p.getProperty(k, ""));
            JSONArray avatar = new JSONArray();
            String photo = p.getProperty("photo", "");
            if (photo.length() > 0) {
                File pf = new File(photo).isAbsolute() ? new File(photo) : new File(f.getAbsoluteFile().getParentFile(), photo);
                for (byte x : Files.readAllBytes(pf.toPath())) avatar.put(x & 0xFF);
            }
            card.put("avatar", avatar);
            handler.obtainMessage(30000003).sendToTarget();
            return card.toString();
        } catch (Exception e) {
            return "2";
        }
    }

    /** This reader has no SIM functions. */
    public int readSimICCID(byte[] iccid) {
        return -1;
    }

    public boolean writeSimCard(String pin, String mac) {
        return false;
    }

    public String TransmitCard(String apdu) {
        return "";
    }

    public boolean SimInit() {
        return false;
    }
}
