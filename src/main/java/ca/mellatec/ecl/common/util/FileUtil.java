package ca.mellatec.ecl.common.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class FileUtil {

    
    public static void createDirIfNotExist(String dirName){
        File f = new File(dirName);
        createDirIfNotExist(f);
    }
	/**
	 * 
	 * Creates a directory if it doesn't exist
	 */
	public static void createDirIfNotExist(File f){
		//Create the path to the directory if it doesn't exist
		if(f.exists() && f.isFile()){
		    // A plain file at the target path is removed so a directory can take its place; mkdir
		    // makes only the last path element, and mkdirs below covers missing parents.
		    f.delete();
		    f.mkdir();
		}
		if(!f.exists())
			f.mkdirs();
	}
	
	
  
	/**
	 * 
	 * Gets the name of the file in the string form of the file path
	 */
	public static String getName(String fname){
		File f = new File(fname);
		return f.getName();
	}
	/**
	 * 
	 * Delete the directory
	 */
	public static void deleteDir(File dir){
		// Depth-first: children go before their directory, since File.delete fails on a non-empty
		// directory. Paths that do not exist are ignored, and failed deletes are not reported.
		if(dir.isDirectory()){
			File[] lst = dir.listFiles();
			for(int i=0; i<lst.length; i++){
				deleteDir(lst[i]);
			}
			//Finally ready to delete the directory
			dir.delete();
		}else if (dir.isFile()){
		    dir.delete();
		}
	}
	
	/**
	 * 
	 * Delete all the file in the directory only
	 */
	public static void deleteDirContent(File dir){
	    // The directory itself is kept; each entry is removed through deleteDir.
	    if(dir.isDirectory()){
			File[] lst = dir.listFiles();
			for(int i=0; i<lst.length; i++){
				deleteDir(lst[i]);
			}
		}
	}

	/**
	 * 
	 * Remove the files with the specified name in the directory
	 * @param filename name of the file to remove
	 * @param dir directory file object to scan for files to remove
	 *
	 */
	public static void delFileInDir(String filename, File dir){
	    // Names match exactly and case-sensitively in every subdirectory; a directory with the
	    // given name is searched, never deleted.
	    if(dir.isDirectory()){
			File[] fList = dir.listFiles();
			for(int i=0; i<fList.length; i++){
			    if(fList[i].isDirectory()){
			        delFileInDir(filename, fList[i]);
			    }
				else if(filename.equals(fList[i].getName())){
					fList[i].delete();
				}
			}
	    }
	}
	/**
	 *
	 * Read and parse the string of a file
	 * Return null on error
	 */
	public static String readFile(String fileName){
	    BufferedReader in = null;
	    try{
	        // Bytes are decoded with the platform default charset.
	        in =  new BufferedReader(
	                new InputStreamReader(
	                        new FileInputStream(fileName)));        
	        StringBuffer sb = new StringBuffer();
	        while(in.ready()){
	            // Every line is re-terminated with CRLF whatever the file used, so a last line
	            // without a terminator gains one.
	            sb.append(in.readLine()+"\r\n");
	        }
	        in.close();
	        return sb.toString();    	        
	    }
	    catch (IOException e){
	        return null;
	    }
	    finally {
	        try { if (in != null) in.close(); } catch (IOException e) {}
	    }
		
	}
	
	/**
	 *  Write data to  the specified file
	 */
	public static void writeToFile(String fileName, String data){
	    FileOutputStream out = null;
	    try{
	        out = new FileOutputStream(fileName);
            // Encoded with the platform default charset.
            out.write(data.getBytes());
            out.close();	        
	    }
	    catch (IOException e){
	        // Failures are only printed; the caller cannot tell that the write did not happen.
	        e.printStackTrace();
	    }
	    finally {
	        try { if (out != null) out.close(); } catch (IOException e) {}
	    }
	}
	/**
	 * 
	 * Copy from the source file to the destination
	 */
	public static void copyFile(String scr, String des) throws Exception
	{
		FileInputStream in = new FileInputStream(scr);
		copyFile(in, des);
	}
	
	/**
	 * 
	 * Copy the content from the inputstream to a file
	 * in the des
	 */
	public static void copyFile(InputStream in, String des) throws Exception{
	    FileOutputStream out = null;
	    try{
	    out = new FileOutputStream(des);
	    // Copies in 1024-byte chunks until read returns -1. The caller's stream is closed here
	    // too, whether or not the copy succeeds.
	    byte[] data = new byte[1024];
	    int len = 0;
	    while((len=in.read(data))>0){
	        out.write(data, 0, len);
	    }
	    }
	    finally {
	    in.close();
	    if (out != null) out.close();
	    }
	}
	/**
	 * read an object from a file
	 */
	public static Object readObject(String filename) throws Exception{
	    FileInputStream in = new FileInputStream( filename );
	    try {
		ObjectInputStream inObj = new ObjectInputStream( in );
		Object obj = inObj.readObject();
		in.close();
		inObj.close();
		return obj;
	    } finally {
		in.close();
	    }
	}

		/**
		 * Save an object
		 */
	public static void saveObject(String filename, Object obj) throws Exception {
		// Counts the whole path string, not just the file name, and is checked before any file is
		// opened.
		if( filename.length() > 255 )
		{
		    throw new Exception("File name is too long...");
		}
		FileOutputStream os = new FileOutputStream(filename);
		try {
		ObjectOutputStream out = new ObjectOutputStream(os);
		out.writeObject(obj);
		out.flush();
		out.close();
		} finally {
		os.close();
		}
	}
}
