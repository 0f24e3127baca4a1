/*
 * Serves one request per connection: it reads a 4-byte command code, answers from the shared state
 * in SystemConstants and closes the socket in the finally block. Codes 2 and 3 send the current
 * swap value (3 also empties it), 4 sends only its parameter text, and 6 blocks until a reply for
 * an 8-byte key is queued in RETURN_VALUE_MAP. Any other code gets the ORDER_ERROR state value
 * back as a 4-byte big-endian int.
 */
package com.fy.javanode.connector;

import com.fy.tre.bean.SwapValue;
import com.fy.tre.system.SystemConstants;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 服务简端socket
 *
 */
public class RunableServerSocket extends Thread {

	protected static Logger logger = LogManager.getLogger(RunableServerSocket.class);

	Socket socket;

	public RunableServerSocket(Socket socket) {
		this.socket = socket;
	}

	public void run() {
		InputStream inputStream = null;
		OutputStream outputStream = null;
		try {
			inputStream = socket.getInputStream();
			outputStream = socket.getOutputStream();
			byte[] intByte = new byte[4];
			// readFully blocks until all 4 bytes arrive and throws EOFException if the client
			// closes first.
			new DataInputStream(inputStream).readFully(intByte, 0, 4);
			int order = ConnectorUtils.getIntFromBytes(intByte);
			if(order == 2){
				readSwapValue(inputStream, outputStream);
			} else if(order == 3){
				readSwapValueAndClean(inputStream, outputStream);
			} else if(order == 4){
				readSwapValueParam(inputStream, outputStream);
			} else if(order == 6){
				getReturnValue(inputStream, outputStream);
			}	else {
				int result = SwapValue.SwapValueState.ORDER_ERROR.getValue();
				// Big-endian encoding, most significant byte first: a value of 258 would be
				// written as 00 00 01 02.
				intByte[0] = (byte)((result>>24)&0xFF);
				intByte[1] = (byte)((result>>16)&0xFF);
				intByte[2] = (byte)((result>>8)&0xFF);
				intByte[3] = (byte)(result&0xFF);
				outputStream.write(intByte);
				outputStream.flush();
			}
		} catch (Exception e) {
			// Exceptions here, including a short read of the command code, are printed but nothing
			// is sent back before the socket closes.
			e.printStackTrace();
		} finally {
			try {
				socket.close();
			} catch (IOException e) {
				logger.error("关闭socket时发生异常", e);
			}
		}
	}
	/**
	 * 读取实体参数
	 * @param inputStream
	 * @param outputStream
	 */
	private void readSwapValueParam(InputStream inputStream,
                                    OutputStream outputStream) {
		ByteArrayInputStream byteArrayInputStream = null;
		try {
			byte[] intByte = new byte[4];
			String swapValueParam = null;
			// No status int precedes this reply: the client gets the parameter's UTF-8 length and
			// bytes, or the length -1 when the state is not NORMAL or the parameter is null. For
			// example the text abc is sent as length 3 then three bytes.
			if(SystemConstants.SWAP_VALUE_STATU == SwapValue.SwapValueState.NORMAL){
				swapValueParam = SystemConstants.SWAP_VALUE_PARAM;
			}

			outputStream = socket.getOutputStream();

			if(swapValueParam != null){
				byte[] paramByte = swapValueParam.getBytes("UTF-8");
				int paramByteLength = paramByte.length;
				ConnectorUtils.setIntToBytes(intByte, paramByteLength);
				outputStream.write(intByte);

				byteArrayInputStream = new ByteArrayInputStream(paramByte);
				byte[] b = new byte[1024];
				int length = -1;
				while((length = byteArrayInputStream.read(b))!= -1){
					outputStream.write(b, 0, length);
				}
			} else {
				int paramByteLength = -1;
				ConnectorUtils.setIntToBytes(intByte, paramByteLength);
				outputStream.write(intByte);
			}
			outputStream.flush();
		} catch (Exception e) {
			logger.error("读取并传输交换值时发生异常", e);
		}finally{
			if(null != byteArrayInputStream){
				try {
					byteArrayInputStream.close();
				} catch (IOException e) {
					logger.error("关闭byteArrayInputStream时发生异常", e);
				}
			}
		}
	}
	/**
	 * 读取交换值
	 * 1。读取是否为空，4位
	 * 2.读取实体内容
	 * @param inputStream
	 * @param outputStream
	 */
	private void readSwapValue(InputStream inputStream, OutputStream outputStream) {
		ByteArrayInputStream byteArrayInputStream = null;
		try {
			byte[] intByte = new byte[4];
			byte[] swapValue = null;
			String swapValueParam = null;
			int result;
			// State, value and parameter are read together under the SystemConstants class lock,
			// and the value is cloned, so a concurrent writer cannot mix fields and the socket
			// writes run outside the lock.
			synchronized (SystemConstants.class) {
				if(SystemConstants.SWAP_VALUE_STATU == SwapValue.SwapValueState.NORMAL){
					swapValue = SystemConstants.SWAP_VALUE.clone();
					swapValueParam = SystemConstants.SWAP_VALUE_PARAM;
				}
				result = SystemConstants.SWAP_VALUE_STATU.getValue();
			}
			ConnectorUtils.setIntToBytes(intByte, result);
			outputStream.write(intByte);
			// Reply layout for NORMAL: status, parameter length (or -1 when absent), parameter
			// bytes, then the raw value bytes with no length prefix, so the client reads the value
			// until the socket closes. Other states send just the status.
			if(result == SwapValue.SwapValueState.NORMAL.getValue()){
				int length = -1;
				byte[] b = new byte[1024];
				if(swapValueParam != null){
					byte[] paramByte = swapValueParam.getBytes("UTF-8");
					int paramByteLength = paramByte.length;
					ConnectorUtils.setIntToBytes(intByte, paramByteLength);
					outputStream.write(intByte);
					byteArrayInputStream = new ByteArrayInputStream(paramByte);
					while((length = byteArrayInputStream.read(b)) != -1){
						outputStream.write(b, 0, length);
					}
					// Closed here so the variable can be reused for the value stream below; the
					// finally block only closes whichever stream was assigned last.
					byteArrayInputStream.reset();
					byteArrayInputStream.close();
				}  else {
					ConnectorUtils.setIntToBytes(intByte, -1);
					outputStream.write(intByte);
				}
				byteArrayInputStream = new ByteArrayInputStream(swapValue);
				while((length = byteArrayInputStream.read(b)) != -1){
					outputStream.write(b, 0, length);
				}
			}
			outputStream.flush();
		} catch (Exception e) {
			logger.error("读取并传输交换值时发生异常", e);
		}finally{
			if(null != byteArrayInputStream){
				try {
					byteArrayInputStream.close();
				} catch (IOException e) {
					logger.error("关闭byteArrayInputStream时发生异常", e);
				}
			}
		}
	}

	/**
	 * 读取交换值,并清空交换值
	 * 1。读取是否为空，4位
	 * 2.读取实体内容
	 * @param inputStream
	 * @param outputStream
	 */
	private void readSwapValueAndClean(InputStream inputStream, OutputStream outputStream) {
		ByteArrayInputStream byteArrayInputStream = null;
		try {
			byte[] intByte = new byte[4];
			byte[] swapValue = null;
			String swapValueParam = null;
			int result;
			synchronized (SystemConstants.class) {
				if(SystemConstants.SWAP_VALUE_STATU == SwapValue.SwapValueState.NORMAL){
					swapValue = SystemConstants.SWAP_VALUE.clone();
					swapValueParam = SystemConstants.SWAP_VALUE_PARAM;
				}
				result = SystemConstants.SWAP_VALUE_STATU.getValue();
				// Clearing inside the same lock as the read means two concurrent order-3 requests
				// cannot both receive the same value; the parameter is left as it was.
				SystemConstants.SWAP_VALUE_STATU = SwapValue.SwapValueState.EMPTY;
				SystemConstants.SWAP_VALUE = null;
			}
			ConnectorUtils.setIntToBytes(intByte, result);
			outputStream.write(intByte);
			if(result == SwapValue.SwapValueState.NORMAL.getValue()){
				int length = -1;
				byte[] b = new byte[1024];
				if(swapValueParam != null){
					byte[] paramByte = swapValueParam.getBytes("UTF-8");
					int paramByteLength = paramByte.length;
					ConnectorUtils.setIntToBytes(intByte, paramByteLength);
					outputStream.write(intByte);
					byteArrayInputStream = new ByteArrayInputStream(paramByte);
					while((length = byteArrayInputStream.read(b)) != -1){
						outputStream.write(b, 0, length);
					}
					byteArrayInputStream.reset();
					byteArrayInputStream.close();
				}  else {
					ConnectorUtils.setIntToBytes(intByte, -1);
					outputStream.write(intByte);
				}
				byteArrayInputStream = new ByteArrayInputStream(swapValue);
				while((length = byteArrayInputStream.read(b)) != -1){
					outputStream.write(b, 0, length);
				}
			}
			outputStream.flush();
		} catch (Exception e) {
			logger.error("读取并传输交换值时发生异常", e);
		}finally{
			if(null != byteArrayInputStream){
				try {
					byteArrayInputStream.close();
				} catch (IOException e) {
					logger.error("关闭byteArrayInputStream时发生异常", e);
				}
			}
		}
	}

	/**
	 * 读取8位key，等待该key对应的返回值并写回
	 * @param inputStream
	 * @param outputStream
	 */
	private void getReturnValue(InputStream inputStream, OutputStream outputStream){
		try {
			byte[] intByte = new byte[4];
			byte[] longByte = new byte[8];
			new DataInputStream(inputStream).readFully(longByte, 0, 8);
			Long key = 0L;
			// Assembles the 8 bytes big-endian into the key; bytes 00 00 00 00 00 00 01 02 give
			// 258, looked up as the string "258".
			for(int i=0; i<8; i++){
				key = key << 8;
				key = key | (longByte[i] & 0xff);
			}


			LinkedBlockingQueue<byte[]> queue = null;
			byte[] bs;
			// The queue is created under the map's lock if absent, so every lookup of the same
			// key, before or after, shares one queue.
			synchronized (SystemConstants.RETURN_VALUE_MAP) {
				if(SystemConstants.RETURN_VALUE_MAP.get(key.toString()) == null){
					queue = new LinkedBlockingQueue<>();
					SystemConstants.RETURN_VALUE_MAP.put(key.toString(),queue);
				} else {
					queue = SystemConstants.RETURN_VALUE_MAP.get(key.toString());
				}
				bs = null;
			}

			try{
				// take blocks outside the map lock, so other clients can still register or fill
				// queues while this thread waits; the queue remains in the map afterwards.
				bs = queue.take();
			} catch (InterruptedException e){
				e.printStackTrace();
			}

			// The reply is the length as a 4-byte big-endian int followed by the bytes themselves.
			intByte[0] = (byte)((bs.length>>24)&0xFF);
			intByte[1] = (byte)((bs.length>>16)&0xFF);
			intByte[2] = (byte)((bs.length>>8)&0xFF);
			intByte[3] = (byte)(bs.length&0xFF);
			outputStream.write(intByte);
			byte[] b = new byte[1024];
			ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bs);
			int length = -1;
			while((length = byteArrayInputStream.read(b)) != -1){
				outputStream.write(b, 0, length);
			}

			byteArrayInputStream.close();
			outputStream.flush();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
}
