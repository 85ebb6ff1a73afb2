/*
 * Reads the processor description through FetchData.fetch_cpu_info, caches it in a static string
 * and answers questions about it: the ARM architecture level, and whether the Features line lists
 * vfp, neon or vfpv3. Every query calls GetCpuInfo and then getPara.
 */
package com.util;

public class CpuDetecher
{
	static String mStrCpuInfo = "";
	public static String GetCpuInfo(){
		// Text of ten characters or fewer counts as not yet fetched, so a short or empty result is
		// fetched again on the next call.
		if(mStrCpuInfo.length() <= 10) {
			mStrCpuInfo = FetchData.fetch_cpu_info();
		}
		return mStrCpuInfo;
	}
	public static int GetArchOfCPU(){
		String strCpuInfo = GetCpuInfo();
		String strVersion = getPara("Features", strCpuInfo);
		// the version marker, such as " (v7l)", ends the Processor line
		strVersion += getPara("Processor", strCpuInfo);
		String strArch = getPara("architecture", strCpuInfo);
		// A version marker decides first. The architecture value is read only when no marker
		// matched; for example "CPU architecture: 7" yields 7, and anything else defaults to 5.
		if(strVersion.contains(" (v")==true)
		{
			if(strVersion.contains(" (v5")==true)
			{
				return 5;			
			}
			if(strVersion.contains(" (v6")==true)
			{
				return 6;			
			}
			if(strVersion.contains(" (v7")==true)
			{
				return 7;			
			}	
		}
		if(strArch.length() > 0)
		{
			if(strArch.contains("5"))
			{
				return 5;
			}
			if(strArch.contains("6"))
			{
				return 6;
			}	
			if(strArch.contains("7"))
			{
				return 7;
			}	
		}
		return 5;
	}
	public static boolean hasVfp(){
		String strCpuInfo = GetCpuInfo();
		String strTemp = getPara("Features", strCpuInfo);
		if(strTemp.length() > 0)
		{
			if((strTemp.contains(" vfp "))
				||(strTemp.contains("vfp "))||strTemp.contains(" vfp"))
			{
				return true;
			}
		}
		return false;
	}
	public static boolean hasNeon(){
		String strCpuInfo = GetCpuInfo();
		String strTemp = getPara("Features", strCpuInfo);
		if(strTemp.length() > 0)
		{
			if((strTemp.contains(" neon "))
				||(strTemp.contains(" neon"))||(strTemp.contains("neon ")))
			{
				return true;
			}
		}
		return false;
	}
	public static boolean hasVfpv3(){
		String strCpuInfo = GetCpuInfo();
		String strTemp = getPara("Features", strCpuInfo);
		if(strTemp.length() > 0)
		{
			if((strTemp.contains(" vfpv3 "))
					||(strTemp.contains(" vfpv3"))||(strTemp.contains("vfpv3 ")))
			{
				return true;
			}
		}
		return false;
	}
   // Returns the text after the ':' of the first line containing strPara, up to the line end
   public static String getPara( String strPara,String strSrc){
	     	String res="";
		     int idstart=strSrc.indexOf(strPara);
		     if(idstart>=0){
		    	 idstart=strSrc.indexOf(":",idstart);
		    	 if(idstart>0){
		    		 idstart++;
		    	 }
		     }
		     // A missing key or colon leaves idstart at -1, and a value on a last line with no
		     // newline leaves idend at -1; both cases return an empty string.
		     int idend=strSrc.indexOf("\n",idstart);
		     if((idstart>=0)&&(idend>idstart)){
		    	 res=strSrc.substring(idstart, idend);
		     }
		   return res;
	   }
	}
