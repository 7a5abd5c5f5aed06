package evderia.app.reader;

/*
 * Packet Header
*/
	class PacketHeader 		 									
	{
	    final SyncController owner;	
		int type;    //요청 타입
		int length;  //전체길이
		int value;   // 언어타입값 등
					
		PacketHeader(SyncController owner)
		{
			this.owner = owner;
		};
	};
