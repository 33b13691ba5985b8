package com.galviro.ppdata;

/**
 * Listener of the PPData cloud events; PPDataSDK.MainHandler calls these on its Looper.
 */
public interface PPDataEvent {
    void OnDebugEvent(String strMsg);
    void OnReLoginEvent();
    void OnLoginEvent(int result, byte[] userData, int dataSize);
    void OnUserListEvent(int userCount, byte[] devInfoList, String[] usernameList);
    void OnUserOnlineEvent(String userName);
    void OnUserOfflineEvent(String userName);
    void OnSelfOfflineEvent(int closeResion, long nParam1, long nParam2);
    void OnUserInfoEvent(int result, String userName, int devType);
    void OnP2PMsgSendedEvent(int result, String receiver, int appId, int dataType);
    void OnP2PMsgReceivedEvent(String sender, int appId, int dataType, byte[] buf, int dataSize);
    void OnP2PConnectedEvent(int socketIdx, int status, int errorCode);
    void OnP2PDisconnectedEvent(int nSocketIndex);
    void OnP2PDataProgressEvent(int nP2PIdx, int nChannelIdx, int nPercent1, int nPercent2, int nPercent3, String szFileName1, String szFileName2);
    void OnP2PDataArrivedEvent(int nIdx, int nChannel, int nType, int nPos, int nSize, byte[] ptr, int nLen);
}
