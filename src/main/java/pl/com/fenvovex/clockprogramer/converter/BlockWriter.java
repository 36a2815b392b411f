package pl.com.fenvovex.clockprogramer.converter;

import android.nfc.Tag;
import android.nfc.tech.NfcV;
import android.util.Log;

/**
 * Writes one 4-byte block to an ISO 15693 tag through NfcV, with retries.
 */
public class BlockWriter {

    private static final String LOG_TAG = BlockWriter.class.getCanonicalName();

    /**
     * Passing a null answer forces at least one write. The write repeats while there is no answer
     * or the first byte is 1, for at most 11 attempts. A non-null answer starting with 0 skips
     * writing altogether.
     */
    public boolean saveBlock(byte[] _WriteSingleBlockAnswer, final Tag _mTag, final byte[] _addressStart, final byte[] _dataToWrite) {
        int counter = 0;

        // On va envoyer la commande ecriture d'un block (de 32bits) - on relance la commande en cas d'échec d'ecriture.
        while ((_WriteSingleBlockAnswer == null || _WriteSingleBlockAnswer[0] == 1) && counter <= 10) {

            // On incremente le compteur
            counter += 1;

            // On relance la commande d'écriture
            _WriteSingleBlockAnswer = SendWriteSingleBlockCommand(_mTag, _addressStart, _dataToWrite);
        }

        return isWriteSuccess(_WriteSingleBlockAnswer);
    }


    //*****************************************************************************************
    //Fonction:		SendWriteSingleBlockCommand
    //Description :	On utilise cette fonction pour evoyer la commande "Write Single Block"
    //Entrée :      -Tag
    //              -Addresse du block a écrire
    //Retour :      - le résultat de la commande
    //*****************************************************************************************
    private byte[] SendWriteSingleBlockCommand(final Tag myTag, final byte[] StartAddress, final byte[] DataToWrite) {
        // Frame: flags, command 0x21 (Write Single Block), two address bytes low byte first, then
        // four data bytes.
        byte[] WriteSingleBlockCommand = new byte[8];
        // 0xFF stays the answer when every attempt throws, and isWriteSuccess reports it as an
        // error.
        byte[] WriteSingleBlockAnswer = {(byte) 0xFF};
        byte b = 0;
        // une seule exception suffit pour quitter la boucle
        int retry = 1;
        boolean go = true;

        WriteSingleBlockCommand[0] = 0x0A;
        WriteSingleBlockCommand[1] = 0x21;
        // The address comes high byte first; {0x00, 0x06} is sent as 0x06, 0x00.
        WriteSingleBlockCommand[2] = StartAddress[1];
        WriteSingleBlockCommand[3] = StartAddress[0];
        // DataToWrite needs at least 4 bytes; any more are ignored.
        WriteSingleBlockCommand[4] = DataToWrite[0];
        WriteSingleBlockCommand[5] = DataToWrite[1];
        WriteSingleBlockCommand[6] = DataToWrite[2];
        WriteSingleBlockCommand[7] = DataToWrite[3];

        // On debug
        for (byte byDebug : WriteSingleBlockCommand) {
            // Negative bytes print sign-extended, so 0xAF shows as "ffffffaf".
            System.out.println("WriteSingleBlockFrame | " + Integer.toHexString(byDebug));
        }

        // On envoi à la puce
        while (go) {
            // The connection is closed when the try ends, whether transceive answered or threw.
            try (NfcV tech = NfcV.get(myTag)) {
                // Closing first lets connect succeed when this Tag was left connected by an
                // earlier call.
                tech.close();
                tech.connect();
                WriteSingleBlockAnswer = tech.transceive(WriteSingleBlockCommand);

                b = WriteSingleBlockAnswer[0];

                // Only a 0x00 (ok) or 0x01 (error) status ends the loop; any other first byte
                // sends the frame again.
                if ((b == (byte) 0x00) | (b == (byte) 0x01)) {
                    go = false;
                } // on quitte la boucle de retry
            } catch (Exception e) {
                // retry starts at 1, so the first exception ends the loop with the previous
                // answer.
                retry++;
                if (retry == 2) {
                    go = false;
                }
            }

        }
        return WriteSingleBlockAnswer;
    }

    //*****************************************************************************************
    //Fonction:		isWriteSuccess
    //Description :	Vérifie l'écriture d'un block sans error
    //Entrée :      -Le block écrit
    //Retour :      - TRUE = Ecriture OK - FALSE = Ecriture NOK
    //*****************************************************************************************
    private boolean isWriteSuccess(final byte[] WriteSingleBlockAnswer) {
        // Status byte 0 is success, 1 is the tag error flag, and 0xFF (-1) means no transceive
        // completed.
        boolean result = false;

        if (WriteSingleBlockAnswer == null) {
            Log.e(LOG_TAG, "ERROR Write (No tag answer) ");
            result = false;
        } else if (WriteSingleBlockAnswer[0] == 1) {
            Log.e(LOG_TAG, "ERROR Write 0x01");
            result = false;
        } else if (WriteSingleBlockAnswer[0] == -1) {
            Log.e(LOG_TAG, "ERROR Write 0xFF");
            result = false;
        } else if (WriteSingleBlockAnswer[0] == 0) {
            Log.d(LOG_TAG, "Write Sucessfull");
            result = true;
        } else {
            Log.e(LOG_TAG, "ERROR Write ");
            result = false;
        }

        return result;
    }

}
