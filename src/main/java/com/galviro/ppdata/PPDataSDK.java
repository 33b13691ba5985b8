/*
 * Bridges a native peer-to-peer messaging library to Java. Its native methods cover registration,
 * login, user lists, messages and UDP transfers, and it relays native callbacks to a PPDataEvent
 * listener. PPDataSDK_RegEvents stores the listener and registers each *_JavaCB method with native
 * code by event code, method name and JNI descriptor. Each JavaCB packs its arguments into a
 * Bundle under an EVENT code and posts it to the static MainHandler. On its Looper thread, the
 * handler reads the same keys back and calls the matching listener method. The Bundle keys written
 * by each producer and read by its handler branch must stay in step.
 */
package com.galviro.ppdata;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.daldevik.ycsfrz.Activity_Main;

public class PPDataSDK {
    /**
     * Loads PPData on first use of the class. A caught failure is shown as a short toast, using
     * Activity_Main.main_Activity as the context.
     */
    static
    {
        try
        {
            System.loadLibrary("PPData");
        }
        catch (Exception e)
        {
            Toast.makeText(Activity_Main.main_Activity, "" + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    public final int MAX_UDP_NUM = 3;
    public final int MAX_UDP_CHANNEL = 10;

    /**
     * Event codes are passed to RegEvent and stored under the EVENT key, and the handler matches
     * on them, so each must be distinct. A Bundle without EVENT reads as 0, which equals
     * CB_EVENT_DEBUG.
     */
    public final int CB_EVENT_DEBUG                = 0;
    public final int CB_EVENT_RELOGIN              = 1;
    public final int CB_EVENT_LOGIN                = 2;
    public final int CB_EVENT_LISTUSER             = 3;
    public final int CB_EVENT_USER_ONLINE          = 4;
    public final int CB_EVENT_USER_OFFLINE         = 5;
    public final int CB_EVENT_SELF_OFFLINE         = 6;
    public final int CB_EVENT_USERINFO             = 7;
    public final int CB_EVENT_SENDMSG              = 8;
    public final int CB_EVENT_RECVMSG              = 9;
    public final int CB_EVENT_CNTEDMSG             = 10;
    public final int CB_EVENT_DISCNTMSG            = 11;
    public final int CB_EVENT_CNTREQMSG            = 12;
    public final int CB_EVENT_DATAPROGRESS         = 13;
    public final int CB_EVENT_DATAARRIVED          = 14;

    // created by the latest instance
    static MainHandler mHandler;

    /**
     * Read by MainHandler on every message. While it is null, every incoming event is discarded.
     */
    PPDataEvent ppEvent = null;

    /**
     * Replaces the class-wide handler on each construction, so callbacks from any instance go to
     * the newest handler and through the newest instance's ppEvent. The no-argument Handler needs
     * a Looper on the calling thread and throws without one.
     */
    public PPDataSDK()
    {
        mHandler = new MainHandler();
    }

    /**
     * native api
     */
    public native boolean RegSDK(String strDevType, String strDevKey);
    /**
     * PPDataSDK_RegEvents passes the Java callback's method name as userData1 and its JNI
     * descriptor as userData2.
     */
    public native boolean RegEvent(int cbEventType, String userData1,  String userData2);
    public native boolean Initialize(String strServerIP, String listenPOrt);
    public native boolean Uninitialize();
    public native boolean Login(String strUserName, int appID, String strPassWord, String strAuthorize, String strMac, String strDevName, int devType, byte[] userData, int userDataSize);
    public native boolean GetUserList(int Item);
    public native boolean Logout();

    public native boolean P2PSendData(String strRcvUser, int appID, int type, byte[] buf, int dataSize);
    public native int P2PUdpConnect(String strUserName, String authorize, boolean bForceTransfer, int nReqCount, int nP2PPortLocal, int userData);
    public native int P2PUdpAccept(boolean bForceTransfer, int nRemoteVer, int nReqStatus, long nReqFlag, long nReqTick, int nReqPostCmd, boolean bPartialUdp, int nRequestCount, int nP2PPortRemote, long nP2PIpRemote, int userData, String authorize);
    public native boolean P2PUdpDisconnect(int nSocketIndex);
    public native boolean P2PUdpCancel(int nSocketIndex, int userData);
    public native boolean P2PUdpFile(int nSocketIndex, int nFileIndex, String strPackFile);
    public native boolean P2PUdpData(int nSocketIndex, int nPackSn, byte[] ptrData, int nDataSize, boolean bDataPack, boolean bDataResend);
    public native boolean P2PGetUserInfo(String strUserName);


    /**
     * register the java callbacks with jni
     */

    public void PPDataSDK_RegEvents(PPDataEvent pEvent)
    {
        // The listener is set before any registration, so events posted once native code starts
        // calling back find it in place when the handler runs.
        ppEvent = pEvent;

        // basic
        RegEvent(CB_EVENT_DEBUG, "OnDebugEvent_JavaCB", "(Ljava/lang/String;)V");
        RegEvent(CB_EVENT_RELOGIN, "OnReLoginEvent_JavaCB", "()V");
        RegEvent(CB_EVENT_LOGIN, "OnLoginEvent_JavaCB", "(I[BI)V");
        RegEvent(CB_EVENT_LISTUSER, "OnUserListEvent_JavaCB", "(I[B[Ljava/lang/String;)V");
        RegEvent(CB_EVENT_USER_ONLINE, "OnUserOnlineEvent_JavaCB", "(Ljava/lang/String;)V");
        RegEvent(CB_EVENT_USER_OFFLINE, "OnUserOfflineEvent_JavaCB", "(Ljava/lang/String;)V");
        RegEvent(CB_EVENT_SELF_OFFLINE, "OnSelfOfflineEvent_JavaCB", "(IJJ)V");
        RegEvent(CB_EVENT_USERINFO, "OnUserInfoEvent_JavaCB", "(ILjava/lang/String;I)V");

        // p2p message
        RegEvent(CB_EVENT_SENDMSG, "OnP2PMsgSendedEvent_JavaCB", "(ILjava/lang/String;II)V");
        // "(Ljava/lang/String;II[BI)V" matches OnP2PMsgReceivedEvent_JavaCB's parameters (String,
        // int, int, byte[], int), so the parameter order here and in the method must agree.
        RegEvent(CB_EVENT_RECVMSG, "OnP2PMsgReceivedEvent_JavaCB", "(Ljava/lang/String;II[BI)V");

        // udp
        RegEvent(CB_EVENT_CNTEDMSG, "OnP2PConnectedEvent_JavaCB", "(III)V");
        RegEvent(CB_EVENT_DISCNTMSG, "OnP2PDisconnectedEvent_JavaCB", "(I)V");

        // p2p data
        RegEvent(CB_EVENT_DATAPROGRESS, "OnP2PDataProgressEvent_JavaCB", "(IIIIILjava/lang/String;Ljava/lang/String;)V");
        // The progress descriptor above is five ints then two Strings. This one is five ints, a
        // byte array and an int, matching OnP2PDataArrivedEvent_JavaCB.
        RegEvent(CB_EVENT_DATAARRIVED, "OnP2PDataArrivedEvent_JavaCB", "(IIIII[BI)V");
    }


    /**
     * java cb from jni
     */
    public void OnDebugEvent_JavaCB(String strMsg)
    {
        // Runs on whatever thread native code calls from. Posting to mHandler moves delivery of
        // the message to the handler's Looper thread.
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_DEBUG);
        bundle.putString("STRMSG", strMsg);
        msg.setData(bundle);

        // sendMessage only enqueues, so native code continues before the listener receives the
        // message.
        mHandler.sendMessage(msg);
    }

    public void OnReLoginEvent_JavaCB()
    {
        // Carries only the event code. The handler logs it before forwarding.
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_RELOGIN);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    public void OnLoginEvent_JavaCB(int result, byte[] userData, int userDataSize)
    {
        Message msg = new Message();

        // BUF and LENGTH travel together, and the handler forwards LENGTH as given without
        // checking it against the array's length.
        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_LOGIN);
        bundle.putInt("RESULT", result);
        bundle.putByteArray("BUF", userData);
        bundle.putInt("LENGTH", userDataSize);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    public void OnUserListEvent_JavaCB(int userCount, byte[] devTypeList, String[] usernameList)
    {
        Message msg = new Message();

        // COUNT, DEVINFO and USERNAMES are forwarded as given. The handler does not compare COUNT
        // with the lengths of the two arrays.
        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_LISTUSER);
        bundle.putInt("COUNT", userCount);
        bundle.putByteArray("DEVINFO", devTypeList);
        bundle.putStringArray("USERNAMES", usernameList);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    public void OnUserOnlineEvent_JavaCB(String userName)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_USER_ONLINE);
        bundle.putString("USERNAME", userName);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    public void OnUserOfflineEvent_JavaCB(String userName)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_USER_OFFLINE);
        bundle.putString("USERNAME", userName);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    public void OnSelfOfflineEvent_JavaCB(int CloseResion, long nParam1, long nParam2)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_SELF_OFFLINE);
        // The key is spelled RESION, and the handler's getInt must use that exact spelling.
        bundle.putInt("RESION", CloseResion);
        // putLong keeps the full 64-bit values. Bundle getters return the default when the stored
        // type differs, so the reader must use getLong.
        bundle.putLong("PARAM1", nParam1);
        bundle.putLong("PARAM2", nParam2);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    public void OnUserInfoEvent_JavaCB(int result, String userName, int devType)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_USERINFO);
        bundle.putInt("RESULT", result);
        bundle.putString("USERNAME", userName);
        // DEVINFO holds an int in this event but a byte array in the user-list event, and each
        // handler branch reads it with the matching getter.
        bundle.putInt("DEVINFO", devType);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    public void OnP2PMsgSendedEvent_JavaCB(int result, String receiver, int appId, int dataType)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_SENDMSG);
        bundle.putInt("RESULT", result);
        bundle.putString("RCVUSER", receiver);
        bundle.putInt("APPID", appId);
        bundle.putInt("TYPE", dataType);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    public void OnP2PMsgReceivedEvent_JavaCB(String sender, int appId, int dataType, byte[] buf, int length)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_RECVMSG);
        bundle.putString("FROMUSER", sender);
        bundle.putInt("APPID", appId);
        bundle.putInt("TYPE", dataType);
        bundle.putByteArray("BUF", buf);
        bundle.putInt("LENGTH", length);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    public void OnP2PConnectedEvent_JavaCB(int socketIdx, int state, int errorCode)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_CNTEDMSG);
        bundle.putInt("SOCKETIDX", socketIdx);
        // The connection state is stored under RESULT, and the handler reads it back as status.
        bundle.putInt("RESULT", state);
        bundle.putInt("ERROR", errorCode);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    public void OnP2PDisconnectedEvent_JavaCB(int socketIdx)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_DISCNTMSG);
        bundle.putInt("SOCKETIDX", socketIdx);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    /**
     * Each argument goes under the key named in its put call, which does not follow its parameter
     * name. nPP2PVer goes under POSCMD, nRequestCount under TRANSPORT, nP2PPortRemote under
     * CHCOUNT and nUserData under PORT. The remote IP is kept as a long.
     */
    public void OnP2PConnectReqEvent_JavaCB(int nPP2PVer, long nReqUserFlag, long nReqUserTick, int nIndex,
                                                      boolean bForceTransfer, int nRequestCount, int nP2PPortRemote,
                                                      long nP2PIpRemote, int nUserData, String szUserName, String authorize)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_CNTREQMSG);
        bundle.putInt("POSCMD", nPP2PVer);
        bundle.putLong("FLAG", nReqUserFlag);
        bundle.putLong("TICK", nReqUserTick);
        bundle.putInt("SOCKETIDX", nIndex);
        bundle.putBoolean("TRANSFER", bForceTransfer);
        bundle.putInt("TRANSPORT", nRequestCount);
        bundle.putInt("CHCOUNT", nP2PPortRemote);
        bundle.putLong("IP", nP2PIpRemote);
        bundle.putInt("PORT", nUserData);
        bundle.putString("USERNAME", szUserName);
        bundle.putString("AUTHORIZE", authorize);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    public void OnP2PDataProgressEvent_JavaCB(int nP2PIdx, int nChannelIdx, int nPercent1, int nPercent2, int nPercent3,
                                              String szFileName1, String szFileName2)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_DATAPROGRESS);
        bundle.putInt("SOCKETIDX", nP2PIdx);
        bundle.putInt("CHIDX", nChannelIdx);
        // nPercent1 is stored under RESULT and read back from RESULT, while the other two
        // percentages use PERCENTSND and PERCENTRCV.
        bundle.putInt("RESULT", nPercent1);
        bundle.putInt("PERCENTSND", nPercent2);
        bundle.putInt("PERCENTRCV", nPercent3);
        bundle.putString("FILESND", szFileName1);
        bundle.putString("FILERCV", szFileName2);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    public void OnP2PDataArrivedEvent_JavaCB(int nIdx, int nChannel, int nType, int nPos, int nSize, byte[] ptr, int nLen)
    {
        Message msg = new Message();

        Bundle bundle = new Bundle();
        bundle.putInt("EVENT", CB_EVENT_DATAARRIVED);
        bundle.putInt("SOCKETIDX", nIdx);
        bundle.putInt("CHIDX", nChannel);
        bundle.putInt("DATATYPE", nType);
        // nPos and nSize go under PKTIDX and PKTNUM, and nLen under DATASIZE beside the array.
        bundle.putInt("PKTIDX", nPos);
        bundle.putInt("PKTNUM", nSize);
        bundle.putByteArray("BUF", ptr);
        bundle.putInt("DATASIZE", nLen);
        msg.setData(bundle);

        mHandler.sendMessage(msg);
    }

    /**
     * Inner, non-static class, so it can reach ppEvent and the event codes of its enclosing
     * instance. It runs each message on its Looper's thread.
     */
    class MainHandler extends Handler {
        public MainHandler() {
            super();
        }

        public MainHandler(Looper L) {
            super(L);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (ppEvent == null)
                return;

            Bundle bundle = msg.getData();
            // A message with no EVENT key yields 0 and so takes the CB_EVENT_DEBUG branch,
            // forwarding a null string.
            int msgType = bundle.getInt("EVENT");
            if (msgType == CB_EVENT_DEBUG) {
                String strMsg = bundle.getString("STRMSG");
                ppEvent.OnDebugEvent(strMsg);
            }
            else if (msgType == CB_EVENT_RELOGIN) {
                // Only this event and the disconnect event are logged under the PPSDK tag before
                // forwarding.
                Log.d("PPSDK", "CB_EVENT_RELOGIN");
                ppEvent.OnReLoginEvent();
            }
            else if (msgType == CB_EVENT_LOGIN) {
                int result = bundle.getInt("RESULT");
                byte[] userData = bundle.getByteArray("BUF");
                int dataSize = bundle.getInt("LENGTH");
                ppEvent.OnLoginEvent(result, userData, dataSize);
            }
            else if (msgType == CB_EVENT_LISTUSER) {
                int userCount = bundle.getInt("COUNT");
                byte[] devInfoList = bundle.getByteArray("DEVINFO");
                String[] usernameList = bundle.getStringArray("USERNAMES");
                ppEvent.OnUserListEvent(userCount, devInfoList, usernameList);
            }
            else if (msgType == CB_EVENT_USER_ONLINE) {
                String userName = bundle.getString("USERNAME");
                ppEvent.OnUserOnlineEvent(userName);
            }
            else if (msgType == CB_EVENT_USER_OFFLINE) {
                String userName = bundle.getString("USERNAME");
                ppEvent.OnUserOfflineEvent(userName);
            }
            else if (msgType == CB_EVENT_SELF_OFFLINE) {
                int CloseResion = bundle.getInt("RESION");
                long nParam1 = bundle.getLong("PARAM1");
                long nParam2 = bundle.getLong("PARAM2");
                ppEvent.OnSelfOfflineEvent(CloseResion, nParam1, nParam2);
            }
            else if (msgType == CB_EVENT_USERINFO)
            {
                int result = bundle.getInt("RESULT");
                String userName = bundle.getString("USERNAME");
                // DEVINFO is read with getInt here because OnUserInfoEvent_JavaCB stores an int
                // under it.
                int devType = bundle.getInt("DEVINFO");
                ppEvent.OnUserInfoEvent(result, userName, devType);
            }
            else if (msgType == CB_EVENT_SENDMSG)
            {
                int result = bundle.getInt("RESULT");
                String receiver = bundle.getString("RCVUSER");
                int appId = bundle.getInt("APPID");
                int dataType = bundle.getInt("TYPE");
                ppEvent.OnP2PMsgSendedEvent(result, receiver, appId, dataType);
            }
            else if (msgType == CB_EVENT_RECVMSG)
            {
                String sender = bundle.getString("FROMUSER");
                int appId = bundle.getInt("APPID");
                int dataType = bundle.getInt("TYPE");
                byte[] buf = bundle.getByteArray("BUF");
                int dataSize = bundle.getInt("LENGTH");
                ppEvent.OnP2PMsgReceivedEvent(sender, appId, dataType, buf, dataSize);
            }
            else if (msgType == CB_EVENT_CNTEDMSG)
            {
                int socketIdx = bundle.getInt("SOCKETIDX");
                // RESULT carries the connection state written by OnP2PConnectedEvent_JavaCB.
                int status = bundle.getInt("RESULT");
                int errorCode = bundle.getInt("ERROR");
                ppEvent.OnP2PConnectedEvent(socketIdx, status, errorCode);
            }
            else if (msgType == CB_EVENT_DISCNTMSG)
            {
                Log.d("PPSDK", "CB_EVENT_DISCNTMSG");
                int nSocketIndex = bundle.getInt("SOCKETIDX");
                ppEvent.OnP2PDisconnectedEvent(nSocketIndex);
            }
            else if (msgType == CB_EVENT_DATAPROGRESS)
            {
                int nP2PIdx = bundle.getInt("SOCKETIDX");
                int nChannelIdx = bundle.getInt("CHIDX");
                // RESULT here carries the first percentage from OnP2PDataProgressEvent_JavaCB, not
                // a status code.
                int nPercent1 = bundle.getInt("RESULT");
                int nPercent2 = bundle.getInt("PERCENTSND");
                int nPercent3 = bundle.getInt("PERCENTRCV");
                String szFileName1 = bundle.getString("FILESND");
                String szFileName2 = bundle.getString("FILERCV");
                ppEvent.OnP2PDataProgressEvent(nP2PIdx, nChannelIdx, nPercent1, nPercent2, nPercent3, szFileName1, szFileName2);
            }
            else if (msgType == CB_EVENT_DATAARRIVED)
            {
                int nIdx = bundle.getInt("SOCKETIDX");
                int nChannel = bundle.getInt("CHIDX");
                int nType = bundle.getInt("DATATYPE");
                int nPos = bundle.getInt("PKTIDX");
                int nSize = bundle.getInt("PKTNUM");
                byte[] ptr = bundle.getByteArray("BUF");
                // nLen is forwarded as sent and is not checked against the length of ptr.
                int nLen = bundle.getInt("DATASIZE");
                ppEvent.OnP2PDataArrivedEvent(nIdx, nChannel, nType, nPos, nSize, ptr, nLen);
            }
        }
    }

}
