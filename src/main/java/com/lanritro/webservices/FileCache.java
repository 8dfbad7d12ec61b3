/*
 * Manages the files for one working area: a main folder resolved under WFileUtils.DIR_TEMP, a
 * "tmp" folder in the app cache and the app's external files folder for exports. The private
 * TmpName class issues numbered temp names and keeps a cursor, which the next, current and
 * previous temp-file methods move or read. moveCurrTmpFileToMain copies the current png temp file
 * into the main folder. Static helpers copy, write, append and read files and append timestamped
 * entries to a log. MAIN_DIRECTORY is static and is overwritten by every constructor.
 */
package com.lanritro.webservices;

import android.content.Context;
import android.os.Environment;

import com.lanritro.utils.WFileUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FileCache {
    /**
     * Millisecond timestamp format used only for the prefix of log entries.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    /**
     * log reads this, so entries go under the directory name given to the most recently
     * constructed instance.
     */
    public static String MAIN_DIRECTORY = "";


    /** CACHE DIRs **/
    private File file;
    private File tmpFile;
    private File exportFile;

    /**
     * Created on first use by the temp-file getters, so every name from one instance shares one
     * ID.
     */
    private TmpName tmpName;


    /** CONSTRUCTOR **/
    public FileCache(String mainDir, Context context) {
        MAIN_DIRECTORY = mainDir;
        // The main folder is resolved under WFileUtils.DIR_TEMP by getFile, not under the cache or
        // export folders.
        file = getFile(mainDir);
        // Temp files go in a folder of the app's cache, exports in the app's external files.
        tmpFile = new File(context.getCacheDir(), "tmp");
        tmpFile.mkdirs();
        exportFile = context.getExternalFilesDir(null);
    }

    /** - GET CACHE DIR **/
    public File getParent(){ return file; }

    /** GET FILES **/
    public File getFile(String fileName){
        // A null name gives null instead of a File.
        if(fileName != null) {
            try {
                return new File(WFileUtils.DIR_TEMP, fileName);
            }
            catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public File getExportFile(String fileName){
        return fileName != null ? new File(exportFile, fileName) : null;
    }

    /** DEL FILES **/
    public static boolean deleteAllFiles(File dir){
        // A null argument or a path that is not a directory returns false.
        if (dir != null && dir.isDirectory()) {
            int all = 0, total = 0;
            String[] children = dir.list();
            all = children.length;

            File file;

            for (String child : children) {
                file = new File(dir, child);

                // Only a child that exists and is deleted counts
                if(file.exists() && file.delete()){
                    total++;
                }
            }
            // Empty folders give 0 == 0 and return true; with three children of which one cannot
            // be deleted, such as a non-empty subfolder, total is 2 and the result is false.
            return all == total;
        }

        return false;
    }


    public boolean clearTmpDir(){
        return deleteAllFiles(tmpFile);
    }

    public File getNextTmpFile(String format){
        if(tmpName == null) tmpName = new TmpName();
        // Each call issues a new name and moves the cursor forward; the first call with "png"
        // gives tmp_<ID>_0.png.
        return new File(tmpFile, tmpName.getNextName() + "." + format);
    }

    public File getCurrTmpFile(String format){
        if(tmpName == null) tmpName = new TmpName();
        String currName = tmpName.getCurrName();
        // Null until getNextTmpFile has been called at least once.
        return currName == null ? null : new File(tmpFile, currName + "." + format);
    }

    public File getPrevTmpFile(String format){
        if(tmpName == null) tmpName = new TmpName();
        String prevName = tmpName.getPrevName();
        // Moves the cursor back one step, so later getCurrTmpFile calls also see the earlier name.
        return prevName == null ? null : new File(tmpFile, prevName + "." + format);
    }

    public File moveCurrTmpFileToMain(){
        // Only the png extension is looked for; the temp file stays in place after the copy.
        File from = getCurrTmpFile("png");
        if(from != null){
            // Keeps the temp file's name, so an existing file of that name in the main folder is
            // overwritten.
            File to = new File(file, from.getName());
            try {
                FileCache.copyFile(from, to);
                return to;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private class TmpName{
        private final long ID = System.currentTimeMillis();
        private List<String> names = new ArrayList<>();
        private int index = 0;

        public String getNextName(){
            String newName = "tmp_" + ID + "_" + index;
            names.add(newName);
            index++;
            return newName;
        }

        public String getCurrName(){
            // The current name is the one just before the cursor, not necessarily the last in the
            // list.
            return index > 0 ? names.get(index-1) : null;
        }

        public String getPrevName(){
            // Decrements before reading, never below 0. With three names issued (index 3), this
            // returns the second name and leaves index at 2.
            if (index > 0) index--;
            return index > 0 ? names.get(index-1) : null;
        }
    }

    /** IO ACTIONS **/
    public static void copyFile(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 at end of stream, which ends the loop; both streams are closed by
            // the try block even on error.
            while ((len = in.read(buf)) > 0)
                out.write(buf, 0, len);
        }
    }

    public static void writeFile(File file, byte[] data){
        // Null arguments do nothing, and IO errors are only printed, so callers cannot tell
        // whether the write happened.
        if(file != null && data != null) {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(data);
            }
            catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** APPAND DATA TO FILE */
    public static boolean appendToFile(File file, String data){
        boolean result = false;

        if(file != null){
            try {
                // Creates the file if it is missing, then FileWriter opens it in append mode so
                // existing content is kept.
                file.createNewFile();
                try (Writer output = new BufferedWriter(new FileWriter(file, true), 1024)) {
                    output.write(data);
                }
                // Only reached if the write and the closing flush both succeed.
                result = true;
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /** READ DATA FROM FILE */
    public static String readFile(File file){
        StringBuilder sb = new StringBuilder();
        if(file != null && file.exists()){
            try (BufferedReader br = new BufferedReader(new FileReader(file))) {
                String line = "";
                while ((line = br.readLine()) != null) sb.append(line).append('\n');
            }
            catch (IOException e) {
                e.printStackTrace();
                // A file that could not be read whole gives "", as a missing one does.
                sb.setLength(0);
            }
        }
        return sb.toString();
    }

    /**
     * Appends to <external storage>/<MAIN_DIRECTORY>/Log.txt. With truncate, only the first 1024
     * characters of msg are kept. No line break is added after an entry.
     */
    public static void log(String msg, boolean truncate){
        if(msg != null){
            File dir = new File(Environment.getExternalStorageDirectory() + File.separator + MAIN_DIRECTORY);
            // mkdir creates only the last folder level, so it fails if the parent path is missing.
            if(!dir.exists()) dir.mkdir();
            File file = new File(dir, "Log.txt");
            // With truncate, a 1500-character msg keeps its first 1024 characters; a 300-character
            // msg is kept whole.
            String fmsg = truncate ?  msg.substring(0, msg.length() > 1024 ? 1024 : msg.length()) : msg;
            fmsg = SIMPLE_DATE_FORMAT.format(new Date()) + "=> " + fmsg;
            appendToFile(file, fmsg);
        }
    }

}
