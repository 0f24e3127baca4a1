/*
 * Contract for starting the socket listener on a given port.
 */
package com.fy.javanode.connector;

public interface IConnectorService {
	
	void startServerSocket(int port);

}
