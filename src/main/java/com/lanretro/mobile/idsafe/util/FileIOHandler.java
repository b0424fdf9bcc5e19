package com.lanretro.mobile.idsafe.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * This class is Generic {@link android.os.AsyncTask} implementation for File operations.
 */
public class FileIOHandler extends AsyncTask<Void, Void, Object> {

    /**
     * This interface lists the methods for responding to various events.
     */
    public interface FileIOListener {

        /**
         * This method returns response of {@link FileIOHandler} tasks.
         *
         * @param result Response of the operation. Can be any {@link Object}
         *               instance.
         */
        void onSuccess(Object result);



        /**
         * This method notifies the failure of the task passed to
         * {@link FileIOHandler}.
         *
         * @param reason The message of the exception that occurred during the operation.
         */
        void onFailure(String reason);
    }



    /**
     * Enum to identify the type of File operation supported by
     * {@link FileIOHandler}
     *
     */
    public enum IOType {
        READ,
        WRITE,
        DELETE
    }

    /**
     * This class encapsulates params to be passed to
     * {@link FileIOHandler} constructor.
     *
     */
    public static class FileHandlerParam {

        private IOType ioType;
        private String fileName;
        private FileIOListener listener;
        private Object data;


        /**
         * Add your input data here
         */
        public FileHandlerParam setData(Object data) {
            this.data = data;
            return this;
        }


        /**
         * Add file name which will, read, write or delete
         */
        public FileHandlerParam setFileName(String fileName) {
            this.fileName = fileName;
            return this;
        }


        /**
         * Set intent as IOType READ, WRITE and DELETE
         */
        public FileHandlerParam setIOType(IOType ioType) {
            this.ioType = ioType;
            return this;
        }

        public FileHandlerParam setListener(FileIOListener listener) {
            this.listener = listener;
            return this;
        }

        public static FileHandlerParam builder() {
            return new FileHandlerParam();
        }

        static Object getData(FileHandlerParam param) {
            return param.data;
        }

        static String getFileName(FileHandlerParam param) {
            return param.fileName;
        }

        static IOType getIoType(FileHandlerParam param) {
            return param.ioType;
        }

        static FileIOListener getListener(FileHandlerParam param) {
            return param.listener;
        }
    }

    private final Context context;
    private final FileHandlerParam params;

    /**
     * Constructor which validates the passed in params
     *
     * @param context to handle file
     * @param params, data, file name and others
     */
    public FileIOHandler(Context context, FileHandlerParam params) {
        if(context== null){
            throw new IllegalArgumentException("Context shouldn't be null");
        }
        // The IO type and file name are required. Data and listener may be null.
        if(params==null || FileHandlerParam.getIoType(params) ==null || FileHandlerParam.getFileName(params) ==null){
            throw new IllegalArgumentException("Invalid FileHandlerParam object");
        }
        this.context = context;
        this.params = params;
    }

    /**
     *
     * @param fileName File name which will be deleted
     * @return true if success otherwise false
     */
    private boolean deleteFile(String fileName) {
        return context.deleteFile(fileName);
    }

    /**
     * Reads the object stored in the given file.
     */
    private Object readFile(String fileName) throws IOException, ClassNotFoundException {
        // The file is read from app-private storage. A missing file throws FileNotFoundException,
        // which is reported through onFailure.
        InputStream instream = context.openFileInput(fileName);
        if (instream != null) {
            // Reads one serialized object. The stream is not closed if readObject throws.
            ObjectInputStream ois = new ObjectInputStream(instream);
            Object obj = ois.readObject();
            ois.close();
            instream.close();
            return obj;
        }
        return null;
    }

    /**
     * Reports failure when something fails during operation.
     */
    private void notifyFailure(String reason) {
        if (FileHandlerParam.getListener(params) != null) {
            FileHandlerParam.getListener(params).onFailure(reason);
        }
    }

    /**
     * Reports success when operation is successful.
     */
    private void notifySuccess(Object s) {
        if (FileHandlerParam.getListener(params) != null) {
            FileHandlerParam.getListener(params).onSuccess(s);
        }
    }

    /**
     * This method will save the data to the given file
     * @param data input data
     * @param fileName input file name
     * @throws IOException
     */
    private void writeFile(Object data, String fileName) throws IOException {
        // MODE_PRIVATE overwrites any existing file with one serialized object.
        FileOutputStream outstream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
        ObjectOutputStream oos = new ObjectOutputStream(outstream);
        oos.writeObject(data);
        oos.flush();
        oos.close();
        outstream.close();
    }

    @Override
    protected void onPostExecute(Object s) {

        // A returned exception means failure. WRITE, DELETE and a read of a stored null all report
        // success with null.
        if (s instanceof Exception) {
            Exception ex = (Exception) s;
            notifyFailure(ex.getMessage());
        } else {
            notifySuccess(s);
        }
    }

    @Override
    protected Object doInBackground(Void... params) {
        try {
            if (FileHandlerParam.getIoType(this.params) == IOType.WRITE) {

                writeFile(FileHandlerParam.getData(this.params), FileHandlerParam.getFileName(this.params));
                return null;

            } else if (FileHandlerParam.getIoType(this.params) == IOType.READ) {
                return readFile(FileHandlerParam.getFileName(this.params));

            } else if (FileHandlerParam.getIoType(this.params) == IOType.DELETE) {
                // The delete result is ignored, so deleting a missing file still reports success.
                deleteFile(FileHandlerParam.getFileName(this.params));
            }

        } catch (IOException | ClassNotFoundException e) {
            return e;
        }
        return null;
    }
}
