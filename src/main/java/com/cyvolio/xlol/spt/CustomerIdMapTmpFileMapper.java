/*
 * Stores a customer-number-to-ID map in a text file whose first line holds the entry count,
 * followed by one "number,id" line per entry. save writes that layout and load reads it back,
 * using the count only to size the HashMap. Both methods work on the given name with ".tmp"
 * appended. Both log I/O errors instead of throwing them.
 */
package com.cyvolio.xlol.spt;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CustomerIdMapTmpFileMapper {
	private String fileName;
	Logger logger = Logger.getLogger(getClass());
	
	public CustomerIdMapTmpFileMapper(String fileName){
		// The file on disk is the given name plus ".tmp"; with no name there is no file.
		this.fileName=fileName==null?null:fileName+".tmp";
	}
	/**
	 * Returns null when there is no name, no file, or the file is empty or unreadable; a
	 * non-numeric first line throws NumberFormatException, which is not caught here.
	 */
	public Map<String,String> load(){
		if(fileName==null) return null;
		File file=new File(fileName);
		if(!file.exists())
			return null;
		BufferedReader reader=null;
		try {
			reader=new BufferedReader(new FileReader(file),100*1024);
			String line=reader.readLine();
			if(line==null) return null;
			int size=Integer.parseInt(line);
			Map<String, String> map=new HashMap<String, String>(size);
			while((line=reader.readLine())!=null){
				// Lines with fewer than two fields are skipped, so "A1," is dropped, and extra
				// fields are ignored, so "A1,42,x" maps A1 to 42; a repeated number keeps its last
				// ID.
				String[] splits=line.split(",");
				if(splits.length<2){ continue;}
				try {
					String customerNo=splits[0];
					String customerId=splits[1];
					map.put(customerNo, customerId);
				} catch (Exception e) {
					logger.error("Invalid line:"+line,e);
					continue;
				}
			}
			return map;
		} catch (IOException e) {
			logger.error("load customer id map failed.",e);
		}finally{
			if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					logger.error("Close reader failed.",e);
				}
			}
		}
		return null;
	}
	public void save(Map<String,String> customerIdMap){
		// A null or empty map writes nothing, so an existing file keeps its old contents.
		if(fileName==null||customerIdMap==null||customerIdMap.size()==0) return;
		File file=new File(fileName);
		if(!file.exists()){
			try {
				file.createNewFile();
			} catch (IOException e) {
				logger.error("Create file failed:"+fileName,e);
				return;
			}
		}
		BufferedWriter writer=null;
		try {
			writer=new BufferedWriter(new FileWriter(file),100*1024);
			// The count is written before null entries are skipped, so it can exceed the number of
			// lines that follow.
			writer.write(String.valueOf(customerIdMap.size()));
			writer.newLine();
			Collection<String> customerNoList=customerIdMap.keySet();
			for(String customerNo:customerNoList){
				String id =customerIdMap.get(customerNo);
				if(id==null||customerNo==null) continue;//数据不完整
				writer.append(customerNo).append(',').append(id);
				writer.newLine();
			}
			writer.flush();
		} catch (IOException e) {
			logger.error("load customer id map failed.",e);
		}finally{
			if(writer!=null){
				try {
					writer.flush();
				} catch (IOException e) {
					logger.error("Flush writer failed.",e);
				}
				try {
					writer.close();
				} catch (IOException e) {
					logger.error("Close writer failed.",e);
				}
			}
		}
	}
}
