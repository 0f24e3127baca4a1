/*
 * Starts a TCP listener on a background thread and hands each accepted connection to its own
 * RunableServerSocket thread.
 */
package com.fy.javanode.connector;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ConnectorServiceImpl implements IConnectorService{
	
	protected static Logger logger = LogManager.getLogger(ConnectorServiceImpl.class);

	@Override
	public void startServerSocket(int port) {
		// Returns at once; a failure to bind is only logged by the listener thread, not reported
		// to the caller.
		new StartServerSocket(port).start();
	}
    /**
     * 启动服务器端socket
     */
    static class StartServerSocket extends Thread{
    	
    	int port;
    	
    	public StartServerSocket(int port) {
			this.port = port;
		}
        public void run() {
            ServerSocket serverSocket = null;
            try {
            	logger.info("开始监听Socket端口："+port);
                serverSocket = new ServerSocket(port);
                // Loops until bind or accept throws IOException; then the finally block closes the
                // listener and no further connections are taken.
                while(true){
                    //每当客户端连接后启动一条RunableServerSocket线程为该客户端服务
                    Socket socket = serverSocket.accept();
                    RunableServerSocket rss = new RunableServerSocket(socket);
                    rss.start();
                }
            } catch (IOException e) {
            	logger.error("监听Socket端口发生异常", e);
            } finally {
            	if(null != serverSocket){
            		try {
						serverSocket.close();
					} catch (IOException e) {
						logger.error("关闭服务端socket时发生异常", e);
					}
            	}
            }
        }
    }
}
