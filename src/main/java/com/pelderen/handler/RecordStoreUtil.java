package com.pelderen.handler;

import accuweather.AccuweatherMain;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class RecordStoreUtil {
    /*
     * RMS Utility Functions
     */


    /**
     * open a record store, creating it if needed
     * @param storeName
     * @return RecordStore
     * @throws javax.microedition.rms.RecordStoreException
     * @throws javax.microedition.rms.RecordStoreFullException
     * @throws javax.microedition.rms.RecordStoreNotFoundException
     */
    public static final RecordStore openStore(String storeName)
            throws RecordStoreException,
            RecordStoreFullException,
            RecordStoreNotFoundException
    {

        // Record store names are limited to 32 characters in RMS, so longer names give null rather
        // than an exception. A null name fails here, before the null check below.
        if(storeName.length() > 32)
            return null;

        if (storeName != null) {
            return RecordStore.openRecordStore(storeName, true);
        }
        return null;
    }


    /**
     * store byte data- write to store
     * @param storeName
     * @param data
     * @return boolean
     * @throws javax.microedition.rms.RecordStoreNotOpenException
     * @throws javax.microedition.rms.RecordStoreException
     * @throws javax.microedition.rms.RecordStoreFullException
     */
    public static final boolean saveRecord(String storeName, byte[] data)
            throws RecordStoreNotOpenException,
            RecordStoreException,
            RecordStoreFullException {
        RecordStore store = null;
        if ((store = openStore(storeName)) != null) {
            try {
                store.addRecord(data, 0, data.length);
            } finally {
                store.closeRecordStore();
            }
            store = null;
            return true;
        }
        return false;
    }


    /**
     * Each string is stored as its own record using the platform's default encoding;
     * readAllRecords turns them back with new String.
     */
    public static final boolean saveRecords(String storeName, Vector vct)
            throws RecordStoreNotOpenException,
            RecordStoreException,
            RecordStoreFullException {
        RecordStore store = null;
        if ((store = openStore(storeName)) != null) {
            byte[] writeBuffer = null;
            for (int i = 0; i < vct.size(); i++) {
                writeBuffer = ((String) vct.elementAt(i)).getBytes();
                store.addRecord(writeBuffer, 0, writeBuffer.length);
            }

            store.closeRecordStore();
            store = null;
            return true;
        }
        return false;
    }

    
    public static final byte[] readRecord(int recId, String storeName)
            throws RecordStoreNotOpenException,
            InvalidRecordIDException,
            RecordStoreException {
        RecordStore store = null;
        // A record id of -1 opens nothing, so no store is left open.
        if (recId != -1 && (store = openStore(storeName)) != null){
            try {
                return store.getRecord(recId);
            } finally {
                store.closeRecordStore();
            }
        }
        return null;
    }

    /**
     * remove record from store
     * @param recId
     * @param storeName
     * @return boolean
     */
    public static final boolean removeRecord(int recId, String storeName)
            throws RecordStoreNotOpenException,
            InvalidRecordIDException,
            RecordStoreException {
        RecordStore store = null;
        // Opens the store only to delete from it; a recId of -1 just opens and closes the store,
        // which also creates it if it was missing. A name that openStore refuses gives false.
        if (storeName != null && (store = openStore(storeName)) != null){
            if(recId != -1)
                store.deleteRecord(recId);
            store.closeRecordStore();
            store = null;
            return true;
        }
        return false;
    }

    /**
     * delete record store
     */
    public static final boolean deleteStore(String storeName) throws Exception {
        try {
            if (storeName != null) {
                RecordStore.deleteRecordStore(storeName);
                return true;
            }
            return false;
        } catch (Exception e) {

        } finally {
            storeName = null;
            System.gc();
        }
        return false;
    }

    /**
     * returns existence of a store
     * @param storeName
     */
    public static final boolean storeExists(String storeName){
        RecordStore readStore = null;

        if(storeName.length() > 32)
            return false;

        try{
            // Opens without creating, so a missing store is reported as false rather than being
            // made.
            readStore = RecordStore.openRecordStore(storeName, false);

        } catch (RecordStoreNotFoundException rsnfe) {
            return false;
        } catch (Exception e) {
            return false;
        } finally {
            try{
                readStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return true;
    }
    
    /*
    * write a record: add it if it does not exist yet, else overwrite it
    */
   public static final boolean writeRecord(int recordId, String storeName, byte[] buffer)
     throws Exception {
       RecordStore store = null;
       try {
           if ((store = openStore(storeName)) != null){
               // A missing record (id -1) is added as a new record, so its id is chosen by the
               // store, not recordId. The store opened here is used, since a host that does not
               // count opens closes it in any nested open and close. An exception is swallowed
               // and gives false.
               if (recordId == -1)
                   store.addRecord(buffer, 0, buffer.length);
               else
                   store.setRecord(recordId, buffer, 0, buffer.length);
               return true;
           }
       } catch (Exception e) {

       } finally{
           storeName = null;
           buffer = null;
           // store is null when openStore returned null, and there is nothing to close.
           if (store != null)
               store.closeRecordStore();
           System.gc();
           store = null;
       }
       return false;
   }


   /*
    * locate location record among records and get record internal id
    */
   public static final int findRecordId(RecordStore store, int location)
     throws Exception {
       RecordEnumeration enumer;
       int id = 0;
       int counter = 1;
       try {
           enumer = store.enumerateRecords(null /* filter */ ,
                                           null /* comparator */ ,
                                           true /* Keep updated */ );
           if(AccuweatherMain.rmsReverse)
                location = store.getNumRecords() - location + 1;
           while (enumer.hasNextElement()) {
               int recordId = enumer.nextRecordId();
               if (counter == location) {
                   id = recordId;
                   return id;
               }
               else {
                   counter++;
               }
           }
       } catch (Exception e) {

       } finally{
           store.closeRecordStore();
           store = null;
       }
       return -1;
   }


   /*
    * get each record byte data and push to vector
    */
   public static final Vector readAllRecords(String storeName)
     throws RecordStoreNotOpenException,
     RecordStoreException,
     RecordStoreFullException,
     RecordStoreNotFoundException {
       RecordStore store = null;
       RecordEnumeration re  = null;
       Vector readVector = new Vector(5,10);
       Vector revVector = new Vector(5,10);
       byte[] buffer = null;
       if(storeName != null)
       {
            store = openStore(storeName);
            re = store.enumerateRecords(null, null, false);            
            while (re.hasNextElement()) {
                buffer = store.getRecord(re.nextRecordId());
                readVector.addElement(new String(buffer));
            }
            store.closeRecordStore();
            store = null;
            // With rmsReverse the list is returned in reverse enumeration order, to match
            // findRecordId counting from the end.
            if (AccuweatherMain.rmsReverse) {
                for(int i=readVector.size()-1; i>=0; i--)
                {
                 revVector.addElement(readVector.elementAt(i));
                }
            }
            
       }
       if (AccuweatherMain.rmsReverse)
         return revVector;
       return readVector;
   }


    /*
    * get the number of records in the store
    */
   public static final int countRecords(String storeName)
     throws Exception {
       RecordStore store = null;
       // Creates the store if missing, so a new store counts as 0.
       store = RecordStore.openRecordStore(storeName, true);
       int count = store.getNumRecords();
       store.closeRecordStore();
       return count;
   }
}
