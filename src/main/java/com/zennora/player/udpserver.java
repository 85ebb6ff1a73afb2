/*
 * Runs a small UDP text protocol on the local network between a service instance bound to port
 * 1999 and player instances bound to port 1998. startsvr binds the shared socket and starts
 * RecverThread. That thread reads each datagram, takes its first space-separated word as the
 * command and dispatches it to handlers that reply, send an ACK or invoke the registered
 * callbacks. Outgoing commands go through the two Send overloads over the same socket, so nothing
 * is sent before startsvr binds it. Play commands carry a serial and are resent once after a
 * second unless an ACK with that serial arrives. The bound server IP is kept in default
 * SharedPreferences under "bindIP" for RemotePlay.
 */
package com.zennora.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Log;

import com.peldario.play.pro.PlayerActivity;
import com.peldario.play.pro.playproxy;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class udpserver {
	/**
	 * Callbacks for incoming play commands and for server search replies; the same interface type
	 * serves both setOnRecvWifiPlay and setOnRecvSearch.
	 */
	public interface OnRecvWifiPlay{
		public int  OnRecvPlayCmd(String strSrcIP, String strFileName, int port, int nTime);
		public int  OnRecvSearchRes(String strIP, int port);
	}
	
	/**
	 * Holds the time, in milliseconds from System.currentTimeMillis, of the last "Ping:" received
	 * from an address.
	 */
	class PingInfo
	{
		public long mTime;
		public PingInfo(long time)
		{
			mTime = time;
		}
	};
	
	public interface OnRecvShareFile{
		public int  OnRecvShareFiles(String strFile, String strIP);
	}
	
	/**
	 * One discovered peer; the port is kept as text and parsed with Integer.parseInt when it is
	 * reported to the search callback.
	 */
	public class ServerInfo
	{
		public String m_strIP;
		public String m_strPort;
	};
	
	/**
	 * The service instance binds LOCAL_SVR_PORT and player instances bind LOCAL_PLAYER_PORT, so
	 * both can run on one device and talk over 127.0.0.1.
	 */
	final int LOCAL_SVR_PORT = 1999;
	final static int LOCAL_PLAYER_PORT = 1998;
	public void Resume()
	{
		
	}
	
	static udpserver _instance = null; 
	/**
	 * Lazily creates the single instance; the flag only takes effect on the first call, and later
	 * calls return the existing instance whatever they pass.
	 */
	public static udpserver getInstance(Boolean bIsServer)
	{
		if(_instance == null)
		{
			_instance = new udpserver(bIsServer);
		}
		return _instance;
	}
	
	DatagramPacket mPacket = null;
	DatagramSocket mSocket = null;
	HashMap<String, PingInfo> m_mapIPPing = new HashMap();
	Handler m_notifyHandler = null;
	/**
	 * Filled from the receive thread by AddServerInfo and returned directly by getServers, so
	 * callers see the live list.
	 */
	List<ServerInfo> m_listServer = new ArrayList<ServerInfo>();
	public ServerInfo m_bindingSvrinfo = null;
	public void setNotify(Handler notifyHandler)
	{
		m_notifyHandler = notifyHandler;
	}
	
	/**
	 * The in-memory binding is always replaced, but the IP is saved under "bindIP" only when a
	 * PlayerActivity exists; RemotePlay reads only the saved value.
	 */
	public void setBindingSvr(ServerInfo info)
	{
		m_bindingSvrinfo = info;
		if(info.m_strIP != null&& PlayerActivity.getActivity() != null)
		{
			setPreString(PlayerActivity.getActivity(), "bindIP", info.m_strIP);
		}
	}
	
  	/**
  	 * Returns the default for a null or empty key or a null context instead of touching
  	 * preferences.
  	 */
  	public static String getPreString(Context ctx,String key,String strDefault)		
    {												
  		if(	key == null || key.length()<= 0) return strDefault;
        if(ctx == null)
        {
        	return strDefault;
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);	
    	String str = prefs.getString(key,strDefault);					

    	return str;
    }													
    
    /**
     * commit writes synchronously, so a following getPreString sees the new value.
     */
    public static void setPreString(Context ctx,String key,String strValue)	
    {												
    	if(	key == null || key.length()<= 0) return;
        if(ctx == null)
        {
        	return;
        }
        
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    	SharedPreferences.Editor ed =  prefs.edit();					
        ed.putString(key,strValue);							
        ed.commit();										
    }													

	public List<ServerInfo> getServers()
	{
		return m_listServer;
	}
	
	/**
	 * Notifies the search callback first, for every reply including repeats, then keeps one entry
	 * per address. An existing entry whose IP ends with the new IP is overwritten in place,
	 * otherwise the info is appended. A port that fails to parse, or an exception inside the
	 * callback, is swallowed so the list is still updated.
	 */
	void AddServerInfo(ServerInfo info)
	{
		strLocalIP = getLocalIpAddress();
		if(mOnRecvSearch != null)
		{
			try
			{
				mOnRecvSearch.OnRecvSearchRes(info.m_strIP, Integer.parseInt(info.m_strPort));
			}
			catch(Exception e)
			{
				
			}
		}
		
		for(int i = 0; i < m_listServer.size(); i++)
		{
			ServerInfo localinfo = m_listServer.get(i);
			if(localinfo.m_strIP.endsWith(info.m_strIP))
			{
				m_listServer.set(i, info);
				return;
			}
		}
		m_listServer.add(info);
	}
	
	protected void SavePingTime(String strIP)
	{
		playerServer.Log("", "SavePingTime " + strIP);
		m_mapIPPing.put(strIP.substring(strIP.indexOf('/') + 1), new PingInfo(System.currentTimeMillis()));
	}
	
	public int sendPing2Local()
	{
		Send("Ping: ", "127.0.0.1", LOCAL_SVR_PORT);
		return 0;
	}
	
	/**
	 * Closing any previous socket and thread first lets startsvr be called repeatedly. If binding
	 * fails the socket stays null, the thread still starts and only sleeps in 10 ms steps, and
	 * every Send drops its packet.
	 */
	public void startsvr()
	{
		stopSvr();
		try
		{
			mSocket = new DatagramSocket(m_bIsService?LOCAL_SVR_PORT:LOCAL_PLAYER_PORT);
		}
		catch (SocketException e)
		{
			e.printStackTrace();
		}
		threadRecv = new RecverThread();
		threadRecv.start();
	}
	
	
	
	public void setOnRecvWifiPlay(OnRecvWifiPlay onRecvWifiPlay)
	{
		mOnRecvWifiPlay = onRecvWifiPlay;
	}
	OnRecvWifiPlay mOnRecvWifiPlay = null;
	
	public void setOnRecvSearch(OnRecvWifiPlay onRecvSearch)
	{
		mOnRecvSearch = onRecvSearch;
	}
	OnRecvWifiPlay mOnRecvSearch = null;
	
	public void setOnRecvShareSearch(OnRecvShareFile onRecvShareFile)
	{
		mOnRecvShareFile = onRecvShareFile;
	}
	OnRecvShareFile mOnRecvShareFile = null;
	
	/**
	 * Closing the socket before stopping the thread makes a blocked receive throw, so the thread
	 * gets back to its loop check and sees the stop flag.
	 */
	public int stopSvr()
	{
		if(mSocket != null)
		{
			mSocket.close();
			mSocket =  null;
		}
		if(threadRecv != null)
		{
			threadRecv.StopThread();
			
			threadRecv =null;
		}
		
		
		return 0;
	}
	public void SearchSvr()
	{
		String strLocal = getLocalIpAddress();
		if(strLocal == null || strLocal.length() < 4) return;
		playerServer.Log("", "SearchSvr local ip:" + strLocal.substring(0, strLocal.lastIndexOf(".")));
		strLocal = strLocal.substring(0, strLocal.lastIndexOf(".") + 1);
		String cmd = "req:getsvrinfo 1";
		// broadcast to the local subnet
		Send(cmd, strLocal + 255, LOCAL_SVR_PORT);
	}
	
	/**
	 * The password travels in the quoted psw value; the reply arrives as "result:getsharefiles"
	 * and is handled by OnRecvGetShareResult.
	 */
	public int GetShareFiles(String strIP, int nPort,String psw)
	{
		String strCMD = "getsharefiles: 1 psw=\"" + psw + "\"";
		Send(strCMD, strIP, nPort);
		return 0;
	}
	
	/**
	 * Only messages carrying a quoted serial are acknowledged, and the ACK goes back to the exact
	 * address and port the packet came from, so the sender's queued resend is cancelled.
	 */
	protected int SendAck(DatagramPacket pack, String strMsg)
	{
		String strSerial = getValue(strMsg, "serial");
		if(strSerial != null)
		{
			String strACK = "ACK: serial=\"" + strSerial + "\"";
			playerServer.Log("", "send ack " + strACK + " ip:"  + pack.getAddress().toString() +
			" port:" + pack.getPort() );
			Send(strACK,  pack.getAddress(), pack.getPort());
		}
		return 0;
	}
	
	protected int OnRecvGetShareFiles(DatagramPacket pack, String strMsg)
	{
		String strPsw = getValue(strMsg, "psw");
		String strLocalPsw;
		// The service and the player read different preference keys; the player passes a null
		// context and gets "none" when nothing is stored, while the service defaults to an empty
		// password.
		if(m_bIsService &&  playerServer.mContext != null)
		{
			strLocalPsw = playproxy.getInstance().getPreferencesValue(playerServer.mContext, "psw:local", "");
		}
		else
		{
			strLocalPsw = playproxy.getInstance().getPreferencesValue(null,"local:psw","none");
		}
		
		String strIP = pack.getAddress().toString();
		if(strIP.contains("/"))
		{
			strIP = strIP.substring(strIP.indexOf('/') + 1);
		}
		int nPort = pack.getPort();
		
		// An empty local password accepts any request; otherwise the quoted psw must match
		// exactly, and a mismatch gets only the error reply.
		if(strLocalPsw.length() <= 0 || strLocalPsw.equals(strPsw))
		{
			
		}
		else
		{
			String strCMD = "result:getsharefiles result=\"psw error\" ";
			Send(strCMD, strIP, nPort);
			return 0;
		}
		
		
		// If there are no shared files, nothing at all is sent back, so the requester receives
		// neither files nor an error.
		List<String> listFile = new ArrayList<String>();
		MediaSearch.initShare(listFile);
		String strCMD = "result:getsharefiles ";
		// send the file list in chunks of roughly 800 characters, each within the peer's
		// 1024-byte receive buffer
		for(int i = 0; i < listFile.size(); i++)
		{
			String strFile = listFile.get(i);
			strCMD += "filename=\"" + strFile + "\" ";
			// The short-circuit order means listFile.get(i + 1) is only read when i is not the
			// last index. Example: with three short names, nothing is flushed at i = 0 or 1, and
			// one datagram holding all three goes out at i = 2.
			if(strCMD.length() > 800 || i == listFile.size() - 1
					|| (strCMD + "filename=\"" + listFile.get(i + 1) + "\" ").getBytes(StandardCharsets.UTF_8).length > 1024)
			{
				Send(strCMD, strIP, nPort);
				strCMD = "result:getsharefiles ";
				
				// Spaces consecutive datagrams 10 ms apart while the list is being sent.
				this.Delay(10);
			}
		}
		return 0;
	}

	void Delay(int time)
	{
		try {
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A password rejection is reported through the same callback with "psw error" as the file
	 * name; the addresses passed on keep the leading "/" from InetAddress.toString.
	 */
	protected int OnRecvGetShareResult(DatagramPacket pack, String strMsg)
	{
		List<String> lstFiles = getValues(strMsg, "filename");
		String strResult = getValue(strMsg, "result");
		
		if(strResult != null && strResult.endsWith("psw error"))
		{
			if(mOnRecvShareFile != null)
			{
				mOnRecvShareFile.OnRecvShareFiles("psw error",  pack.getAddress().toString());
			}
		}
		
		if(mOnRecvShareFile != null &&  lstFiles != null)
		{
			for(int i = 0; i < lstFiles.size(); i++)
			{
				playerServer.Log("", "OnRecvGetShareResult " + lstFiles.get(i));
				mOnRecvShareFile.OnRecvShareFiles(lstFiles.get(i),  pack.getAddress().toString());
			}
		}
		return 0;
	}
	
	protected int OnRecvWifiPlayCMD(DatagramPacket pack, String strMsg)
	{
		playerServer.Log("", "remoteplay: " + strMsg);
		String strFileName = getValue(strMsg, "strFileName");
		String strSrcIP = getValue(strMsg, "strSrcIP");
		String strTime = getValue(strMsg, "time");
		int nTime = 0;
		// A missing or non-numeric time makes parseInt throw, and the time falls back to 0.
		try
		{
			nTime = Integer.parseInt(strTime); 
		}
		catch(Exception e)
		{
			nTime = 0;
		}
		// The ACK goes out before the command is handled, so the sender's resend is cancelled even
		// if handling later fails.
		SendAck( pack,  strMsg);
		if(m_bIsService)
		{
			PingInfo info = m_mapIPPing.get("127.0.0.1");
			if(IsLocalPlayActivity())
			{
				Send(strMsg, "127.0.0.1", LOCAL_PLAYER_PORT);
				playerServer.Log("", "IsLocalPlayActivity true");
			}
			
			if(info != null && System.currentTimeMillis() - info.mTime <= 10000 && System.currentTimeMillis() - info.mTime >= -10000)
			{
				Send(strMsg, "127.0.0.1", LOCAL_PLAYER_PORT);
			}
			
			mOnRecvWifiPlay.OnRecvPlayCmd(strSrcIP, strFileName, 8888, nTime);
		}
		else
		{
			if(mOnRecvWifiPlay != null)
			{
				mOnRecvWifiPlay.OnRecvPlayCmd(strSrcIP, strFileName, 8888, nTime);
			}
		}
		
		return 0;
	}
	
	// queues the command for a resend after 1s; an ACK with the serial cancels it
	protected int SaveForResend(String strCMD, int nSerial, String strIPTo, int nPort)
	{
		// The serial becomes the message's what field, which removeMessages matches when the ACK
		// arrives; only one resend is queued, since the handler does not queue another.
		Message msg = mUnRecvPackHandler.obtainMessage(nSerial);
		Bundle data = new Bundle();
		data.putString("cmd", strCMD);
		data.putString("ip", strIPTo);
		data.putInt("port", nPort);
		msg.setData(data);
		if(nPort <= 0)
		{
			Send(strCMD,strIPTo,nPort);
		}
		else
		{
			mUnRecvPackHandler.sendMessageDelayed(msg, 1000);
		}
		
		return 0;
	}
	
	/**
	 * Sends to the IP saved under "bindIP", naming this device's IPv4 address as the source;
	 * nothing is sent when no binding was saved.
	 */
	public void RemotePlay(Context ctx, String strFile, int nTime)
	{
		
		String strIP = getPreString(ctx, "bindIP", null);
		String strLocal = getLocalIpAddress();
		if(strIP != null)
		{
			wifiPlay(strLocal, strFile, strIP, nTime, LOCAL_SVR_PORT);
		}
	}
	/**
	 * Does nothing when either address is unknown or when the bound IP ends with the local IP, so
	 * a device does not command itself. A server IP shorter than four characters falls back to the
	 * local address as the source.
	 */
	public void RemotePlay(Context ctx, String strSvrIP, String strFile, int nTime)
	{
		String strIP = getPreString(ctx, "bindIP", null);
		String strLocal = getLocalIpAddress();
		if(strLocal == null || strIP == null) return;
		if(strLocal != null && strIP != null && !strIP.endsWith(strLocal))
		{
			wifiPlay(strSvrIP == null || strSvrIP.length() < 4?strLocal:strSvrIP, strFile, strIP, nTime, LOCAL_SVR_PORT);
		}
	}
	/**
	 * Each call takes the next serial, so the ACK for one command cannot cancel another command's
	 * resend. Nothing is sent or queued while the socket is null.
	 */
	public void wifiPlay(String strSrcIP, String strFile, String strIPTo, int nTime, int nPort)
	{
		playerServer.Log("", "wifiPlay " + strIPTo + " " + nPort);
		nSerialNum++;
		int nSerial = nSerialNum;

		String strCMD = "";
		if(mSocket != null)
		{
			strLocalIP = mSocket.getLocalAddress().toString();
			if(nPort > 0)
			{
				strCMD = "wifiplay: file=\"" + strFile + "\"";
				strCMD += " strSrcIP=\"" + strSrcIP + "\" " ;
				strCMD += " strFileName=\"" + strFile + "\" " ; 
				strCMD += " time=\"" + nTime + "\"";
				strCMD += " serial=\"" + nSerial + "\"";
				playerServer.Log("", "Send " + strCMD);
				Send(strCMD, strIPTo, nPort);
			}
			SaveForResend(strCMD, nSerial, strIPTo, nPort);
		}
	}
	
	protected udpserver(boolean bIsService)
	{
		m_bIsService = bIsService;
	}
	
	boolean m_bIsService = false;
	String strLocalIP;
	

	/**
	 * Created with the default Handler constructor, so resends run on the Looper of the thread
	 * that constructed the instance, not on the receive thread.
	 */
	Handler mUnRecvPackHandler = new Handler()
	{

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Bundle data = msg.getData();
			if(data != null)
			{
				String strCMD = data.getString("cmd");
				String strIP = data.getString("ip");
				if(strCMD != null && strIP != null)
				{
					Send(strCMD, strIP, data.getInt("port"));
				}
			}
		}
		
	};
	
	int nSerialNum = 0;
	
	/**
	 * Receives one datagram at a time until StopThread sets the flag; an InterruptedException from
	 * its idle sleep also ends the loop.
	 */
	public class RecverThread  extends Thread{
		boolean m_bIsStopThread = false;
		public void StopThread()
		{
			m_bIsStopThread = true;
			try {
				sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			interrupt();
		}
		
		@Override
		public void run()
		{
			
			while(!m_bIsStopThread)
			{
				// A fresh 1024-byte buffer is used for each packet; DatagramSocket cuts a longer
				// datagram to 1024 bytes, and only the received length is decoded as UTF-8.
				byte[] message = new byte[1024];
				DatagramPacket pack = new DatagramPacket(message,message.length);
				try {
					if(mSocket == null || mSocket.isClosed())
					{
						sleep(10);
						continue;
					}
					mSocket.receive(pack);

					byte[] msg = new byte[pack.getLength()];
					System.arraycopy(message, 0, msg, 0, msg.length);
					String strMsg = new String(msg,"UTF-8");
					String strFirstPara = getPara(strMsg, 0);
					playerServer.Log("", " recv Dara ip:" + pack.getAddress().toString() +
					" nPort:" + pack.getPort() + " len" + pack.getLength() + " " + strMsg.length() + " " + strMsg);
					// Dispatch tests only the first word, so "wifiplay: file=..." yields
					// "wifiplay:" and text inside the key-value pairs cannot pick a different
					// branch.
					if(strFirstPara == null)
					{
						
					}
					else  if(strFirstPara.contains("result:getselfinfo"))
					{
					}
					else if(strFirstPara.contains("Ping:"))
					{
						SavePingTime(pack.getAddress().toString());
					}
					else if(strFirstPara.contains("req:getsvrinfo"))
					{
						// The reply goes back to the requester's source port. Its text carries the
						// requester's own address, which the receiving side ignores; it takes the
						// address from the packet instead.
						String strACK = "result:getsvrinfo  ip:"  + pack.getAddress().toString() +
						" port:" + pack.getPort();
						Send(strACK,  pack.getAddress(), pack.getPort());
					}
					else if(strFirstPara.contains("result:getsvrinfo"))
					{
						ServerInfo info = new ServerInfo();
						info.m_strIP = pack.getAddress().getHostAddress();
						// The recorded port is always the service port, whatever port the reply
						// came from.
						info.m_strPort = "" + LOCAL_SVR_PORT;
						// A broadcast also reaches the sender itself; a reply whose address
						// matches the end of this socket's local address is logged and not listed.
						if(mSocket.getLocalSocketAddress().toString().endsWith(info.m_strIP))
						{
							playerServer.Log("", "from local");
						}
						else
						{
							AddServerInfo(info);
						}
						playerServer.Log("", strFirstPara + "back IP:" + info.m_strIP + " port:" + info.m_strPort);
					}
					else if(strFirstPara.contains("wifiplay:"))
					{
						OnRecvWifiPlayCMD(pack, strMsg);
					}
					else if(strFirstPara.contains("getsharefiles:"))
					{
						OnRecvGetShareFiles(pack,  strMsg);
					}
					else if(strFirstPara.contains("result:getsharefiles"))
					{
						OnRecvGetShareResult(pack,  strMsg);
					}
					else if(strFirstPara.contains("ACK:"))
					{
						String strSerial = getValue(strMsg, "serial");
						playerServer.Log("", "Recv ACK" + strMsg + " " + strSerial);
						if(strSerial != null)
						{
							try
							{
								mUnRecvPackHandler.removeMessages(Integer.parseInt(strSerial));
							}
							catch(NumberFormatException e)
							{
								playerServer.Log("", "bad ACK serial " + strSerial);
							}
						}
					}
					playerServer.Log("", "RecvUDP from " + pack.getAddress().getHostAddress() +
					" :" + strMsg +"\r\n" + strFirstPara);
					
				} catch (IOException e) {
					e.printStackTrace();
					
					// A receive failing on a closed socket clears mSocket so the loop idles until
					// startsvr binds a new one; other I/O errors just move on to the next packet.
					if(mSocket != null && mSocket.isClosed())
					{
						mSocket = null;
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					break;
				}
			}
			playerServer.Log("", "Thread quit!");
		}
	}
	
	RecverThread  threadRecv = null;

	/**
	 * The index argument is not used: the result is always the first word of the trimmed text, or
	 * null when the text is blank.
	 */
	String getPara(String str, int n)
	{
		String strTrimmed = str.trim();
		if(strTrimmed == null || strTrimmed.length() <= 0) return null;
		// a message of one word, such as the local "Ping: ", is its own first parameter
		if(strTrimmed.indexOf(" ", 0 ) < 0) return strTrimmed;
		return strTrimmed.subSequence(0, strTrimmed.indexOf(" ", 0 )).toString();
	}
	
	/**
	 * Collects the quoted value after each occurrence of the key, resuming the search after each
	 * closing quote. For filename="a" filename="b" the result is ["a", "b"], and a missing closing
	 * quote ends the loop.
	 */
	List<String> getValues(String str,String strKey)
	{
		List<String> lstRes = new ArrayList<String>();
		int nbegin = str.indexOf(strKey, 0);
		while(nbegin >= 0)
		{
			nbegin = str.indexOf("\"", nbegin);
			if(nbegin < 0) continue;
			int nend = str.indexOf("\"", nbegin + 1);
			nbegin++;
			if(nbegin >= 0 && nend > nbegin)
			{
				String strValue = str.subSequence(nbegin, nend).toString();
				lstRes.add(strValue);
				nbegin = str.indexOf(strKey, nend);
			}
			else
			{
				break;
			}
		}
		return lstRes;
	}
	
	/**
	 * The key is matched anywhere in the text, even inside another value, and the first quoted
	 * string after it is returned. For example, ACK: serial="7" gives "7", and null comes back
	 * when the key or either quote is missing.
	 */
	String getValue(String str,String strKey)
	{
		int nbegin = str.indexOf(strKey, 0);
		if(nbegin >= 0)
		{
			nbegin = str.indexOf("\"", nbegin);
			if(nbegin < 0) return null;
			int nend = str.indexOf("\"", nbegin + 1);
			nbegin++;
			if(nbegin >= 0 && nend > 0)
			{
				return str.subSequence(nbegin, nend).toString();
			}
		}
		return null;
	}
	
	/**
	 * A non-positive port is replaced by 8888; packets are dropped without error when the socket
	 * is missing or closed.
	 */
	public void Send(String message,InetAddress addr,int nPort)
	{
		if(nPort <= 0)
		{
			nPort = 8888;
		}
		byte[] sendbytes = null;
	     DatagramPacket pack = null;
	     try {
	    	 sendbytes = message.getBytes("UTF-8");
	    	 if(sendbytes != null)
	    	 {
	    		if(nPort <= 0)
	    		{
	    			pack = new DatagramPacket(sendbytes,sendbytes.length,addr,8888);
	    		}
	    		else
	    		{
	    			pack = new DatagramPacket(sendbytes,sendbytes.length,addr,nPort);
	    		}
	    	 }
	    	 else
	    	 {
	    		return;
	    	 }
	     } catch (UnsupportedEncodingException e) {
	    	 e.printStackTrace();
	    	 return;
	     }
		try {
			if(pack != null)
			{
				if(mSocket != null && !mSocket.isClosed())
				{
					mSocket.send(pack);
				}
			}
		} catch (IOException e) {
			// one failed send leaves the shared socket open for receiving
			playerServer.Log("", "send error 11!");
			e.printStackTrace();
		}
	}
	/**
	 * Resolves the text address with InetAddress.getByName and returns without sending on an
	 * UnknownHostException; otherwise it sends like the InetAddress overload.
	 */
	public void Send(String message,String strIP,int nPort)
	{
		if(nPort <= 0)
		{
			nPort = 8888;
		}
		byte[] sendbytes = null;
	     DatagramPacket pack = null;
	     playerServer.Log("", "send to " + strIP + " " + message);
 		InetAddress addr;
 		 try
 		 {
			  addr = InetAddress.getByName(strIP);
 		 }
 		 catch(UnknownHostException e)
 		 {
 			 e.printStackTrace();
 			 return;
 		 }
		try {
	    	 sendbytes = message.getBytes("UTF-8");
	    	 if(sendbytes != null)
	    	 {
	    		if(nPort <= 0)
	    		{
	    			pack = new DatagramPacket(sendbytes,sendbytes.length,addr,8888);
	    		}
	    		else
	    		{
	    			pack = new DatagramPacket(sendbytes,sendbytes.length,addr,nPort);
	    		}
	    	 }
	    	 else
	    	 {
	    		return;
	    	 }
	     } catch (UnsupportedEncodingException e) {
	    	 e.printStackTrace();
	     }
		try {
			if(pack != null)
			{
				if(mSocket != null && !mSocket.isClosed())
				{
					mSocket.send(pack);
				}
			}
		} catch (IOException e) {
			playerServer.Log("", "send error!");
			e.printStackTrace();
		}
	}
	
		/**
		 * Returns the first non-loopback IPv4 address found across all interfaces, or an empty
		 * string when none is found or enumeration fails.
		 */
		public  String getLocalIpAddress()
		{ 
			
		    String ipaddress = ""; 
		    try { 
		        Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); 
		        while (en.hasMoreElements()) { 
		            NetworkInterface intf = en.nextElement(); 
		            Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); 
		            
		            while (enumIpAddr.hasMoreElements()) { 
		                InetAddress inetAddress = enumIpAddr.nextElement(); 
		                // the LAN search and play commands work over IPv4 addresses
		                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) { 
		                	ipaddress =inetAddress.getHostAddress();
		                	return ipaddress;
		                } 
		                
		            } 
		             
		          
		     } } catch (SocketException ex) { 
		        Log.e("WifiPreference IpAddress", ex.toString()); 
		    } 
		   
		   if(ipaddress.contains("10.0.2"))
		   {
			   ipaddress="192.168.1.10";
		   }
		   playerServer.Log("", "localip:" + ipaddress);
		   return ipaddress;
		}
		
		// the player port being taken means a local player activity is listening
		boolean IsLocalPlayActivity()
		{
			DatagramSocket socket = null;
			boolean bIsPortUsing = false;
			try
			{
				socket = new DatagramSocket(LOCAL_PLAYER_PORT);
			}
			catch(SocketException e)
			{
				e.printStackTrace();
				bIsPortUsing = true;
			}
			// Binding succeeds only when no other socket holds the player port; the test socket is
			// closed right away so the port is free again.
			if(socket != null)
			{
				if(!bIsPortUsing)
				{
					socket.close();
				}
			}
			return bIsPortUsing;
		}
}
