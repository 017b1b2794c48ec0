package com.valneno.util;

import java.util.Vector;

public class MemoryCalculator{
		static long mem;
		static int bytes = 10 * 1024;




public static void calculateAvailableMemory(){

		Vector memory = new Vector();

		try{
			while(true){
			memory.addElement(new byte[bytes]);
			}
		}catch(OutOfMemoryError error){

			// because we have no idea where the memory went before we got an out of memory error
			// we can only approximate the total memory allocated to this jvm
			mem = Runtime.getRuntime().totalMemory();
		}
}
public static long getAvailableMemory(){
	return mem;
}
public static float getFreePercentage() {

			// Free share of mem. With mem at 200 MB and 50 MB free, used is 150 MB, so 100 - 75 =
			// 25 percent.
			return (100 - (((new Long(getAvailableMemory()-Runtime.getRuntime().freeMemory())).floatValue()/((float)getAvailableMemory()))*100));
}

}
