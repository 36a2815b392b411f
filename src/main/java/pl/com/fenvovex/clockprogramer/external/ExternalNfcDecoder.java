/*
 * Reads data blocks from an ISO 15693 (NfcV) tag and converts between two-byte block addresses,
 * ints and hex strings. SendReadSingleBlockCommand and SendReadMultipleBlockCommand each send one
 * raw frame through NfcV.transceive, reconnecting on every call.
 * SendReadMultipleBlockCommandCustom builds its result from single-block reads, while
 * SendReadMultipleBlockCommandCustom2 reads whole 32-block sectors and reports progress to a
 * DecoderTagResultListener. Both return byte 0 as a status code followed by four data bytes per
 * block. Addresses travel as two-byte arrays with the high byte first, converted by
 * Convert2bytesHexaFormatToInt and ConvertIntTo2bytesHexaFormat.
 */
package pl.com.fenvovex.clockprogramer.external;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.util.Log;

import java.util.Locale;

import pl.com.fenvovex.clockprogramer.listeners.DecoderTagResultListener;

public class ExternalNfcDecoder {
	

	
	


	/**************************************************** 
     * Read NbOfBlockToRead blocks one by one with the
     *  Read Single Block command and return them in a byte array
     * No type verification                             
     ****************************************************/
    public byte[] SendReadMultipleBlockCommandCustom(final Tag myTag, final byte[] StartAddress, final byte NbOfBlockToRead ) 
    {
    	
    	int errors = 0;
    	int sInc = 4;
    	// The output holds one status byte plus four bytes per block, so 3 blocks give 13 bytes,
    	// with block k at bytes 4k+1 to 4k+4.
    	int TotalBytesToRead = (int)NbOfBlockToRead*4;
    	byte[] bReadData = new byte[TotalBytesToRead + 1];
    	byte[] block = null;
    	int index = 0;
    	
    	long tries = 0;
    	
    	int bAdd1 = 0;
    	int bAdd2 = 0;
    	// The start is read high byte first, so {0x01, 0x02} gives block 258.
    	final int startBlock = Convert2bytesHexaFormatToInt(StartAddress);
        for(index=0; index <= TotalBytesToRead - sInc; index+=sInc)
		{

        	// Splits the current block number into its high and low bytes: with start 258 and
        	// index 4 this is block 259, giving 1 and 3.
        	bAdd1 = (startBlock + index/sInc) / 256; 
    		bAdd2 = (startBlock + index/sInc) % 256; 
    		
        	tries = 0;
        	block = null;
        	// A reply with status 0x01 is requested again while tries is at most 2, so a failing
        	// block is asked for at most three times; any other status stops after the first
        	// reply.
        	while(block == null || ((( block[0]==0x01)) && tries<=2 ))
    		{
    			block = SendReadSingleBlockCommand(myTag, new byte[] {(byte)bAdd1,(byte)bAdd2});
    			tries++;
    	    }
        	
    		// set the flag
			if(block[0] != (byte)0x00)
			{
				 errors = 1;
			}
    		
    		// The first block also copies its status byte into bReadData[0], so j starts at 0;
    		// later blocks copy only bytes 1 to 4 into index+j.
    		if (index == 0)
    		{
    			for(int j=0; j <= 4 ; j++)
        		{
    				if(block[0] == (byte)0x00)
    				{
    					bReadData[j] = block[j]; 
    				}else
    				{
    					// A block whose status is not 0x00 gets 0xFF in all four data bytes.
    					bReadData[j] = (byte)0xff; 
    				}
    				
    			}
    		}else
    		{
    			for(int j=1; j <= 4 ; j++)
    			{

    				if(block[0] == (byte)0x00)
    				{
    					bReadData[index+j] = block[j]; 
    				}else
    				{
    					bReadData[index+j] = (byte)0xff; 
    				}
    			}	
    		}
		}
	  
		// Any failed block replaces the status byte with 0xAE, overriding the status copied from
		// the first block.
		if(errors == 1 )
        {
			bReadData[0] = (byte)0xAE; //error
        }	
	
		return bReadData;
    	
    }
    
    
    /**
     * Returns the raw reply, whose first byte is the tag's status; if transceive throws, the
     * initial {0x0A} is returned, which callers see as a non-zero status.
     */
    public static byte[] SendReadSingleBlockCommand(final Tag myTag, final byte[] StartAddress ) 
    {
    	byte[] bResponse = new byte[] {(byte)0x0A};
    	// The block address is sent low byte first, the reverse of the high-first arrays used
    	// elsewhere in this class.
    	byte[] bCommand = new byte[] 
    	        {
    				(byte)0x0A,
    		        (byte)0x20,
    		        StartAddress[1],
    		        StartAddress[0]
    		        
    	        }; 
    	   	
    	// nbError starts at 1: a status of 0x00 or 0x01 sets it to 0 and ends the loop, an
    	// exception raises it to 2 and also ends it, and any other status byte sends the frame
    	// again.
    	int nbError = 1;
    	do{
	    	try 
			{
    			NfcV nfcvTag = NfcV.get(myTag);
    			 // Closing first means connect always starts from a closed technology object.
    			 nfcvTag.close();
    		     // Enable I/O operations to the tag from this TagTechnology object.
	    		nfcvTag.connect();
				bResponse = nfcvTag.transceive(bCommand);
				nfcvTag.close();
				if(bResponse[0] == (byte)0x00 || bResponse[0] == (byte)0x01 ) //[0] = Success (0x00),  FAILURE (0x01)
				{
					nbError = 0;
					
				}
			} catch (Exception e) {
				nbError++;
			}
    	}while(nbError !=0 && nbError < 2 ); //if nbError == 0 OK shut up

		return bResponse;
    }
    
    /**
     * Splits an int into {high, low}: 300 gives {0x01, 0x2C}; only 0 to 65535 round-trip, since
     * each byte cast keeps just the low eight bits.
     */
    public static byte[] ConvertIntTo2bytesHexaFormat(final int numberToConvert)
    {
    	byte[] bReturnVal = new byte[2];
    	int calculatedValue = 0;
    	
    	calculatedValue = numberToConvert / 256;
    	bReturnVal[0] = (byte)calculatedValue;
    	bReturnVal[1] = (byte)(numberToConvert - (calculatedValue*256));
    	return bReturnVal;
    }
       
    
    //**************************************************** 
    // Issue the Read Multiple Block command sector by sector
    // and return the requested blocks in a byte array                           
    // No type verification                             
    //****************************************************
    public static byte[] SendReadMultipleBlockCommandCustom2(final Tag myTag, final byte[] StartAddress, final byte[] bNbOfBlockToRead, DecoderTagResultListener mDecoderListener ) 
    {
        byte[] bReadData = new byte[] {(byte)0x01}; //error first
        // An empty count array or a count below 1 returns the one-byte {0x01} without touching the
        // tag.
        if(bNbOfBlockToRead.length < 1)
        {
        	return bReadData;
        }
        
        
    	final int iNbOfBlockToRead = Convert2bytesHexaFormatToInt(bNbOfBlockToRead);
    	if(iNbOfBlockToRead < 1)
    	{
    		return bReadData;
    	}
    	
    	final int startAddress = Convert2bytesHexaFormatToInt(StartAddress); 
    	int maxNbOfBlockInSector = 32;
    	// Reading starts at the first block of the sector holding the start: for start 40 and 30
    	// blocks, startSector is 1, iNbOfBlockFromSector is 8 + 30 = 38, which rounds up to 2
    	// sectors read from block 32.
    	final int startSector = startAddress / maxNbOfBlockInSector;
    	
    	// the sectors are counted from the start of the sector that holds the start address
    	final int iNbOfBlockFromSector = startAddress % maxNbOfBlockInSector + iNbOfBlockToRead;
    	final int iNumberOfSectorToRead;
    	if(iNbOfBlockFromSector % maxNbOfBlockInSector ==0)
    	{
    		iNumberOfSectorToRead = iNbOfBlockFromSector / maxNbOfBlockInSector;
    	}else
    	{
    		iNumberOfSectorToRead = iNbOfBlockFromSector / maxNbOfBlockInSector + 1;
    	}
    	
    	final int iAddressStartRead = startSector * maxNbOfBlockInSector;
    	final byte[] bAddress = ConvertIntTo2bytesHexaFormat(iAddressStartRead);
    	
       	Log.d("read data", String.format("iNumberOfSectorToRead %d", iNumberOfSectorToRead));
		
		// AllReadDatas holds one status byte then 128 bytes per sector, 257 for two sectors;
		// bReadData is sized for the requested blocks only.
		byte[] AllReadDatas = new byte[maxNbOfBlockInSector*4*iNumberOfSectorToRead + 1];
		bReadData = new byte[iNbOfBlockToRead*4 + 1];
		
		
		// "01 ff" parses to {0x01, 0xFF}; as a signed byte the low part is -1, so the test below
		// holds for any non-negative bAdd2 and a sector is skipped once its high byte exceeds 1,
		// from block 512 on, leaving its bytes zero.
		byte[] bLastAddress = ConvertStringToHexBytes( StringForceDigit("01 ff", 4) );
		
		boolean errors = false;
    	byte[] databuffer;

    	int bAdd1 = 0;
		int bAdd2 = 0;

        for(int i=0; i < iNumberOfSectorToRead; i++)
		{
        	if(mDecoderListener!=null){
				// Progress is the share of sectors already started, so with 2 sectors it reports 0
				// then 50 and never 100 here.
				mDecoderListener.onTagReadProgressChange((int) (100*((float) i/(float) iNumberOfSectorToRead))); //postep
        	}
			
			// i/8 advances the high byte every 8 sectors, since 8 × 32 blocks make 256; with start
			// block 32 the second sector is {0x00, 0x40}.
			bAdd1 = bAddress[0] + i/8; 
			bAdd2 = bAddress[1] + i*maxNbOfBlockInSector - bAdd1*256; 
        	
        	
        	// if one of the bytes is a signed byte and is actually bigger than 127, we orrect it by 256  so
			// for instance  -1 corresponds to 255
			if (bAddress[0] < 0)
			{
    			bAdd1 = bAddress[0] + 256 + i/8; 
			}
			if (bAddress[1] < 0)
			{
    			bAdd2 = bAddress[1] + 256 + i*maxNbOfBlockInSector - bAdd1*256; 
			}

			if((bAdd2 > bLastAddress[1]) && (bAdd1 > bLastAddress[0])) //risk of exceeding the TAG size
			{
				continue;
			}
			
    		// The count is 31 because Read Multiple Block counts blocks minus one, so each reply
    		// carries 32 blocks after its status byte.
    		databuffer = SendReadMultipleBlockCommand(myTag, new byte[] {(byte)bAdd1,(byte)bAdd2}, (byte)(maxNbOfBlockInSector-1));
			// if contains error return
			if(databuffer[0] != (byte)0x00)
			{
				 errors = true;
			}
			
			// Status 0x01 returns that raw reply at once, dropping earlier sectors; other non-zero
			// statuses only set the error flag and keep their data.
			if( databuffer[0] == (byte)0x01)
			{
				return databuffer;
			}
			
    		// The first sector supplies AllReadDatas[0], its status byte; later sectors copy bytes
    		// 1 to 128 to i*128 + j, and the length test keeps a short reply from being read past
    		// its end.
    		if (i==0)
    		{
    			for(int j=0; j <= maxNbOfBlockInSector*4 ; j++)
        		{
    				if(databuffer.length > j)
    				{
    					AllReadDatas[j] = databuffer[j];
    				}
    			}
    		}else
    		{
    			for(int j=1; j <= maxNbOfBlockInSector*4; j++)
    			{
    				if(databuffer.length > j)
    				{
    					Log.d("read data", String.format("AllReadDatas.length %d temp.length %d", AllReadDatas.length, databuffer.length));
    					AllReadDatas[i*maxNbOfBlockInSector*4 + (j)] = databuffer[j]; 
    				}
    			}
    		}
		}
		
    	int numberOfBlocks = Convert2bytesHexaFormatToInt(bNbOfBlockToRead);
    	int startBlock = Convert2bytesHexaFormatToInt(StartAddress);
    	// Skips blocks before the start inside the first sector: start 40 is 8 blocks into the
    	// sector at 32, so ioffset is 32 and bReadData[1] takes AllReadDatas[33].
    	int ioffset = 4 * (startBlock % maxNbOfBlockInSector);
       	for(int y=1; y <= numberOfBlocks*4; y++)
    	{
    		bReadData[y] = AllReadDatas[y + ioffset];
    	}
		// The status is the first sector's own status when every sector returned 0x00, otherwise
		// 0xAF.
		if(errors == false)
        {
			bReadData[0] = AllReadDatas[0];
        }else
        {
        	bReadData[0] = (byte)0xAF; //error all has error
        }
	
		return bReadData;
		
		
		
    
    }
    
    
    //**************************************************** 
    // Issue the Read Multiple Block command
    // and return the response in a byte array                           
    // No type verification                             
    //****************************************************
    public static byte[] SendReadMultipleBlockCommand(final Tag myTag, final byte[] StartAddress, final byte NbOfBlockToRead ) 
    {
    	
    	// Stays {0x01} if every attempt throws.
    	byte[] bResponse = new byte[] {(byte)0x01};
    	// Low address byte, then high, then the count byte passed through unchanged.
    	byte[] bCommand = new byte[] 
    	        {
    				(byte)0x0A,
    		        (byte)0x23,
    		        StartAddress[1],
    		        StartAddress[0],
    		        NbOfBlockToRead 
    	        
    	        }; 
    
    	// Here an exception raises nbError to 2 and the loop runs once more, so two thrown
    	// attempts end it; a status other than 0x00 or 0x01 sends the frame again.
    	int nbError = 1;
    	
    	do{
	    	try 
			{
	    		 NfcV nfcvTag = NfcV.get(myTag);
	    		 nfcvTag.close();
	    		 // Enable I/O operations to the tag from this TagTechnology object.
	    		 nfcvTag.connect();
	    		 bResponse = nfcvTag.transceive(bCommand);
	    		 nfcvTag.close();
				 if(bResponse[0] == (byte)0x00 || bResponse[0] == (byte)0x01 ) //[0] = Success (0x00),  FAILURE (0x01)
				 {
					 nbError = 0;
				 }
				} catch (Exception e) {
				nbError++;
				}
		}while(nbError !=0 && nbError < 3); //if nbError == 0 OK shut up   
	
		return bResponse;
    	
    }
    
    
    
    /**
     * Reads the first two entries as an unsigned big-endian number, adding 256 to a negative byte:
     * {0x01, 0xFF} gives 511; a shorter array throws ArrayIndexOutOfBoundsException.
     */
    public static int Convert2bytesHexaFormatToInt(final byte[] ArrayToConvert)
    {
    	int result = 0;
    	int index = 0;

    	byte byteValue = ArrayToConvert[1];
		int unsignedPart = 0;
		if (byteValue <= 0xFF  && byteValue <= -1)
		{
			unsignedPart = ArrayToConvert[1] + 256;
			result += unsignedPart;
		}else
		{
			result += ArrayToConvert[1];
		}	

		byteValue = (byte)(index +ArrayToConvert[0] );

		if (byteValue <= -1)
		{
			unsignedPart = (ArrayToConvert[0] + 256)*256;
			result += unsignedPart;
		}else
		{
			result += ArrayToConvert[0]*256;
		}
    	
    	return result;
    }
    
    /**
     * Removes spaces, returns any four-character result as is, pads a shorter one with leading
     * zeros to nbOfDigit ("ab" with 4 gives "00ab") and returns a longer one unchanged.
     */
    public static String StringForceDigit(final String sStringToFormat, final int nbOfDigit)
    {
    	String txtValue = sStringToFormat.replaceAll(" ", "");
    	if(txtValue.length()==4)
    	{
    		return txtValue;
    	}
    	
    	if(txtValue.length() < nbOfDigit)
    	{
    		while(txtValue.length() != nbOfDigit )
    		{
    			txtValue = "0" + txtValue;   
    		}
    	}
    	return txtValue;
    }
   
    
	
    /**
     * Gives two lower-case hex digits plus a trailing space, mapping negatives into 128 to 255: -1
     * gives "ff " and 10 gives "0a ".
     */
    public String ConvertHexByteToString(final byte byteToConvert)
    {
        if (byteToConvert < 0)
        {
            return Integer.toString(byteToConvert + 256, 16) + " ";
        }
        else if (byteToConvert <= 15)
        {
            return  "0" + Integer.toString(byteToConvert, 16) + " ";
        }
        else
        {
            return Integer.toString(byteToConvert, 16) + " ";
        }
    }
    
    
    
    
    
    
    

	/**
	 * After upper-casing and removing spaces, parses the first four characters as {high, low}: "01
	 * ff" gives {0x01, 0xFF}; a character outside 0-9 and A-F adds 0, later characters are
	 * ignored, and fewer than four throw ArrayIndexOutOfBoundsException.
	 */
	public static byte[] ConvertStringToHexBytes(String StringToConvert)
    {
		char[] Characters = StringToConvert.toUpperCase(Locale.getDefault()).replaceAll(" ", "").toCharArray();
    	byte[] RetrunArray = {(byte)0x00,(byte)0x00};
    	char[] AllowedCharacter = {'0','1','2','3','4','5','6','7','8','9','A','B','C','D','E','F'};
    	int intValue = 0;
    	for (int i=0; i<=1; i++ )
    	{
    	    for(int z=0; z<=15; z++)
    	    {
    	        if(Characters[i] == AllowedCharacter[z])
    	        {
    	        	z = (i==0) ? z*16 :z;
    	            z = (i==1) ? z*1  :z;
    	            intValue += z;
    	            // Setting z to 15 lets the loop's increment end the search once the digit is
    	            // found.
    	            z = 15;
    	        }
    	    }
    	}
    	RetrunArray[0] = (byte)intValue;
    	   
    	intValue = 0;
    	for (int i=2; i<=3; i++ )
    	{
    	    for(int z=0; z<=15; z++)
    	    {
    	        if(Characters[i] == AllowedCharacter[z])
    	        {
    	        	z = (i==2) ? z*16 :z;
    	        	z = (i==3) ? z*1  :z;
    	            intValue += z;
    	            z = 15;
    	        }
    	    }
    	}
    	RetrunArray[1] = (byte)intValue;
    	return RetrunArray;
    }

}
