package com.syvoria.comm;

import java.io.File;
import java.io.ObjectInputFilter;

public final class ServerConstants {

   /* Response codes for All Server Web Services */
   public static final int MSG_SUCCESS										= 0;
   public static final int ERR_FAILED										= 1;
   public static final int ERR_NOT_REGISTERED 								= 2;
   public static final int ERR_ACCESS_DENIED 								= 3;
   public static final int ERR_NEED_PWD_CHANGE								= 4;
   public static final int ERR_ON_NONAUTHORIZED_IP 							= 5;
   public static final int ERR_ON_PASSWORD 									= 6;
   public static final int ERR_ON_SESSIONID 									= 7;
   public static final int ERR_ON_UID										= 8;
   public static final int ERR_FILE_NOT_FOUND 								= 9;
   public static final int ERR_ON_FILE_WRITE 								= 10;
   public static final int ERR_ON_CHECKSUM 									= 11;
   public static final int ERR_DB_CONNECTIVITY								= 12;
   public static final int ERR_DB_QUERY										= 13;
   public static final int ERR_REGISTRATION_FAILED							= 14;
   public static final int ERR_LOGIN_FAILED									= 15;
   public static final int ERR_ALREADY_REGISTERED							= 16;
   public static final int ERR_DB_NO_REC_FOUND								= 17;
   public static final int ERR_NEED_RESETPWD_CHANGE                        = 18;
   
   /* Input-Output Directory Names */
   public static final String INPUT_DIR 									= "GST_Syrano" + File.separator+"input"+File.separator;
   public static final String ARCHIVE_DIR 									= "GST_Syrano" + File.separator+"archive"+File.separator;
   public static final String FILESIGNTEMP_DIR 								= "GST_Syrano" + File.separator+"SignTemp"+File.separator;

   public static String STeADY_LOGGER_PATH									= System.getProperty("user.dir")+File.separator+"STeADYConsole.Logger";

   /* Server Side Error Code support for STeADY Console */
   
   public static String STeADY_ERROR_CODE_PATH								= System.getProperty("user.dir")+File.separator+"ErrCodes.txt";

   /* The classes a server's answer (a ResponseObject) is made of; nothing else is read back from it */
   public static final ObjectInputFilter RESPONSE_FILTER						= ObjectInputFilter.Config.createFilter(
           "com.norbevik.ResponseObject;com.norbevik.ResponseObject$*;java.util.Vector;java.lang.Object;!*");
  
}
