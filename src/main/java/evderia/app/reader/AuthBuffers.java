/*
 * Holds three zero-filled 20-byte arrays. SyncWorker fills them with the user name, key and token,
 * cuts each at 20 bytes, and copies them back to back after the auth packet's 12-byte header.
 */
package evderia.app.reader;

	//사용자인증을 위한 구조체      	                                                        
	class AuthBuffers 		 	
    {				   	   			   
    	final SyncController owner;		                                                        
						
    	byte nameBytes[];   //사용자명 - 20byte
    	byte keyBytes[];
    	byte tokenBytes[];
						           						           	
    	AuthBuffers(SyncController owner)
    	{
    		this.owner = owner;	
    		nameBytes =  new byte[20];
    		keyBytes   = new byte[20];
    		tokenBytes = new byte[20];			           		
    	}      		                    
    };
