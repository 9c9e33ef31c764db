/*
 * Static helpers that build form-parameter maps and POST them to two traffic backends. Each
 * returns either the raw response text or a model parsed with JSONUtils and a Gson TypeToken. Most
 * calls send the common client fields from Constant (user id, device model, OS, app version).
 * Calls that touch the user's own data also send uid plus a sign computed by MD5HashUtil from the
 * uid string. The two uploadFile overloads skip HttpClientPost and write a multipart/form-data
 * body by hand over HttpURLConnection. Every method catches any Exception, prints the stack trace
 * and returns null, so callers must treat null as a failed request or parse.
 */
package com.example.citytraffic.http;

import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.example.citytraffic.model.TrafficAccidentPicUploadModel;
import com.example.citytraffic.model.TrafficAccidentServiceModel;
import com.example.citytraffic.model.TrafficPushCloseModel;
import com.example.citytraffic.model.TrafficPushSettingModel;
import com.example.citytraffic.model.TrafficRecommendStreetModel;
import com.example.citytraffic.model.TrafficStreetDetailModel;
import com.example.citytraffic.model.TrafficUploadRankModel;
import com.example.http.HttpClientPost;
import com.example.mylib.base.Constant;
import com.example.util.JSONUtils;
import com.example.util.LogUtill;
import com.example.util.MD5HashUtil;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds no per-instance state: every member is static, and requests read the base URLs and
 * Constant fields at call time.
 */
public class TrafficRestService {
	/**
	 * Sent as "size" by getAccidentHistory and getTrafficInfo; getRank and getStreetTrafficList
	 * hard-code 10 instead, and getMyTrafficList takes size from its caller.
	 */
	public static final int PAGESIZE=15;
	/**
	 * Timeouts are in milliseconds (20000 ms = 20 s). They are passed to HttpClientPost for
	 * connect and read, and set directly on the upload connections.
	 */
	private static final int CONNECTIMEOUT=20000;
	private static final int READTIMEOUT=20000;
	/**
	 * Base URLs end in a slash so endpoint paths append directly, e.g. TRAFFIC_IP +
	 * "api/traffic/sub_form". They are not final, so reassigning one redirects every later request
	 * that uses it.
	 */
	public static String TRAFFIC_IP="https://traffic.example/";
	/**
	 * Used by the personal-list, push-setting, traffic-info and comment endpoints; every other
	 * request goes to TRAFFIC_IP.
	 */
	public static String MYTRAFFIC_IP="https://mytraffic.example/";
	
	
	/**
	 * Fetches traffic near a coordinate. cate and radius are optional: when null or "" their keys
	 * are left out of the map rather than sent empty. long_type and the coordinates are always
	 * put, even when null. Returns the raw response, or null if anything throws.
	 */
	public static String getTrafficList(String baidu_lat,String baidu_lng,String cate,String radius,String long_type){
		String result=null;
		try{
			Map<String,String> params=new HashMap<String, String>();
			params.put("all_api_uid",""+Constant.userId);
			params.put("all_api_phone",Constant.deviceModel);
			params.put("all_api_os","Android "+Constant.osVersion);
			params.put("all_api_version",Constant.appVersion);
			
			params.put("map_type","1");
			params.put("baidu_lat",baidu_lat);
			params.put("baidu_lng", baidu_lng);
			params.put("long_type", long_type);
			if(cate!=null&&!"".equals(cate)){
				params.put("cate", cate);
			}
			// The radius argument travels under the form key "long", not "radius".
			if(radius!=null&&!"".equals(radius)){
			params.put("long", radius);
			}
			result=HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/get_traffic_by_location", params, CONNECTIMEOUT, READTIMEOUT, "2");
			LogUtill.i("getTrafficList1 response:"+result);
		}catch(Exception e){
			e.printStackTrace();
		}	
		return result;
	}
	
	/**
	 * Same request as the five-argument overload plus last_id. last_id is put unconditionally, so
	 * a null last_id becomes a null map value, and how that is sent is left to HttpClientPost.
	 */
	public static String getTrafficList(String baidu_lat,String baidu_lng,String cate,String radius,String long_type,String last_id){
		String result=null;
		try{
			Map<String,String> params=new HashMap<String, String>();
			params.put("all_api_uid",""+Constant.userId);
			params.put("all_api_phone",Constant.deviceModel);
			params.put("all_api_os","Android "+Constant.osVersion);
			params.put("all_api_version",Constant.appVersion);
			
			params.put("map_type","1");
			params.put("baidu_lat",baidu_lat);
			params.put("baidu_lng", baidu_lng);
			params.put("long_type", long_type);
			if(cate!=null&&!"".equals(cate)){
				params.put("cate", cate);
			}
			if(radius!=null&&!"".equals(radius)){
			params.put("long", radius);
			}
			params.put("last_id", last_id);
			result=HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/get_traffic_by_location", params, CONNECTIMEOUT, READTIMEOUT, "2");
			LogUtill.i("getTrafficList2 response:"+result+"baidu_lat="+baidu_lat+"baidu_lng"+baidu_lng);
		}catch(Exception e){
			e.printStackTrace();
		}	
		return result;
	}
	
	
	
	/**
	 * Lists the current user's own reports from MYTRAFFIC_IP. It skips the common client fields
	 * and identifies the user by uid plus a sign derived from Constant.userId. page and size are
	 * forwarded exactly as the caller gives them.
	 */
	public static String getMyTrafficList(String page,String size){
		String result=null;
		try{
			Map<String,String> params=new HashMap<String, String>();
			params.put("uid",""+Constant.userId);
			params.put("sign",MD5HashUtil.sign(Constant.userId+""));
			params.put("page", page);
			params.put("size", size);
			result=HttpClientPost.executePost(MYTRAFFIC_IP+"api/traffic/get_my_traffic_list", params, CONNECTIMEOUT, READTIMEOUT, "2");
			LogUtill.i("zxcx"+MYTRAFFIC_IP+"api/traffic/get_my_traffic_list"+params);
			LogUtill.i("getMyTrafficList response:"+result);
		}catch(Exception e){
			e.printStackTrace();
		}	
		return result;
	}
	
	/**
	 * Uploads the file at filepath as the "file" part of a multipart form and returns the raw
	 * response text, or null on any exception. uid is written twice, as all_api_uid and as uid.
	 * sign comes from the caller and is not computed here.
	 */
	public static String uploadFile(String fileName,String uid ,String filetype,
			String category,String sign,String filepath) {
		String newName = fileName;
		  String uploadFile = filepath;
		  // These build the multipart delimiters: each part opens with "--*****" + CRLF, and the
		  // body closes with "--*****--" + CRLF. The boundary must match the one declared in the
		  // Content-Type header below.
		  String end = "\r\n";
		  String twoHyphens = "--";
		  String boundary = "*****";
		  try
		  {
		   URL url = new URL(TRAFFIC_IP+"api/usercenter/file_upload");
		   HttpURLConnection con=(HttpURLConnection)url.openConnection();
		   con.setConnectTimeout(CONNECTIMEOUT);
		   con.setReadTimeout(READTIMEOUT);
		   /* 允许Input、Output，不使用Cache */
		   con.setDoInput(true);
		   con.setDoOutput(true);
		   con.setUseCaches(false);
		   /* 设置传送的method=POST */
		   con.setRequestMethod("POST");
		   /* setRequestProperty */
		   con.setRequestProperty("Connection", "Keep-Alive");
		   con.setRequestProperty("Charset", "UTF-8");
		   /* 设置DataOutputStream */
		   con.setRequestProperty("Content-Type", 
		     "multipart/form-data;boundary="+boundary);
		   // Getting the output stream commits the request headers, so every setRequestProperty
		   // call has to come before this line.
		   DataOutputStream ds = 
		    new DataOutputStream(con.getOutputStream());
		   
		   // Each text part is a delimiter line, a Content-Disposition line, an empty line, then
		   // the value line. writeBytes keeps only the low 8 bits of each char, so these values go
		   // out one byte per character.
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"all_api_uid\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(uid+end); 
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"all_api_phone\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(Constant.deviceModel+end); 
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"all_api_os\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes("Android "+Constant.osVersion+end); 
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"all_api_version\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(Constant.appVersion+end); 
		   
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"uid\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(uid+end); 
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"filetype\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(filetype+end); 
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"category\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(category+end); 
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"sign\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(sign+end); 
		   /* 设置文件名StringBuilder*/
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"file\";filename=\"");
		   // The file name is written as UTF-8 bytes through write(), unlike the writeBytes
		   // fields, so a non-ASCII name keeps its full encoding.
		   ds.write(newName.getBytes("UTF-8"));
		   ds.writeBytes("\"" + end);
		   // The part type depends only on filetype. "image" gives image/jpeg; any other value,
		   // including null (equals on a literal is null-tolerant), gives video/mpeg.
		   String ctype="";
		   if("image".equals(filetype)){
			   ctype="image/jpeg";
		   }else{
			   ctype="video/mpeg";
		   }
		   ds.writeBytes("Content-Type: "+ctype+end);
		   ds.writeBytes(end);   
		   /* 取得文件的FileInputStream */
		   File file = new File(uploadFile);
		   ByteArrayOutputStream baos=new ByteArrayOutputStream();
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer= new byte[8192];// 8k的数据缓冲
			int count= 0;
			// 读取文件内容到数据缓冲
			while( (count = fis.read(buffer)) != -1)
			{
				baos.write(buffer, 0, count);
			}

		   
		   fis.close();
		   baos.flush();
		   // 将缓冲内的数据全部写入到输出流
		  
		   
		   ds.write(baos.toByteArray());
		   // The CRLF after the file data, then the boundary with a trailing "--", ends the last
		   // part and the whole body. Without them the server cannot find where the file data
		   // stops.
		   ds.writeBytes(end);   
		   /* close streams */
		   
		   
		   ds.writeBytes(twoHyphens + boundary + 
		     twoHyphens + end);
		   ds.flush();
		   // The body is closed before getInputStream(), which sends the request and waits for the
		   // reply. An HTTP error status makes getInputStream() throw, and the catch turns that
		   // into null.
		   ds.close();
		   Reader is=new InputStreamReader(con.getInputStream(),"UTF-8");
			   int ch;
			   StringBuilder b =new StringBuilder();
			   // The reply is decoded as UTF-8 and collected one char at a time until end of
			   // stream.
			   while( (ch = is.read()) != -1 )
			   {
			    b.append( (char)ch );
			   }
				  return  b.toString();
		  }
		  catch (Exception e){
			  e.printStackTrace();
		   return null;
		  }
	}
	
	/**
	 * Submits a new traffic report. Coordinates, address, cate and audio_second are always put.
	 * img1–img3, audio, xf_content and content are left out when null or "".
	 */
	public static String submitTraffic(String baidu_lat,String baidu_lng,String address,String cate,
			String img1,String img2,String  img3,String audio,String audio_second,String xf_content,
			String content){
		String result=null;
		try{
			Map<String,String> params=new HashMap<String, String>();
			
			params.put("all_api_uid",Constant.userId+"");
			params.put("all_api_phone",Constant.deviceModel);
			params.put("all_api_os","Android "+Constant.osVersion);
			params.put("all_api_version",Constant.appVersion);
			params.put("uid",Constant.userId+"");
			params.put("sign",MD5HashUtil.sign(Constant.userId+""));//MD5(all_api_uid)
			params.put("map_type","1");
			params.put("baidu_lat",baidu_lat);
			params.put("baidu_lng", baidu_lng);
			params.put("address", address);
			params.put("cate", cate);
			if(img1!=null&&!"".equals(img1)){
				params.put("img1", img1);
			}
			if(img2!=null&&!"".equals(img2)){
				params.put("img2", img2);
			}
			if(img3!=null&&!"".equals(img3)){
				params.put("img3", img3);
			}
			if(audio!=null&&!"".equals(audio)){
				params.put("audio", audio);
			}
			params.put("audio_second", audio_second);
			if(xf_content!=null&&!"".equals(xf_content)){
				params.put("xf_content", xf_content);
			}
			if(content!=null&&!"".equals(content)){
				params.put("content", content);
			}
			result=HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/sub_form", params, CONNECTIMEOUT, READTIMEOUT, "2");
			// This log line builds a query-style string from the endpoint and some common fields;
			// the response in result is not part of it.
			LogUtill.i("submitTraffic response:"+TRAFFIC_IP+"api/traffic/sub_form?"+"all_api_uid="+Constant.userId+"?"+"all_api_phone="+Constant.deviceModel+"?"+
					"all_api_os=Android "+Constant.osVersion+"?"+"all_api_version="+
					"");
		}catch(Exception e){
			e.printStackTrace();
		}	
		return result;
	}
	/**
	 * Reads the accident history of the given uid, which fills all_api_uid, uid and the sign,
	 * instead of Constant.userId. Pages hold PAGESIZE (15) items. The response is parsed into
	 * TrafficAccidentServiceModel, and a request or parse exception yields null.
	 */
	public static TrafficAccidentServiceModel getAccidentHistory(String uid,String page){
		TrafficAccidentServiceModel accidental_service = null;
		Map<String,String> params=new HashMap<String, String>();
		params.put("all_api_uid", uid);
		params.put("all_api_phone", Constant.deviceModel);
		params.put("all_api_os", "Android "+Constant.osVersion);
		params.put("all_api_version", Constant.appVersion);
		
		params.put("uid", uid);
		params.put("sign", MD5HashUtil.sign(uid));
		params.put("page", page);
		params.put("size", PAGESIZE+"");
		// Only the request and the parse are inside the try; the map is built before it.
		try{
			String  str=HttpClientPost.executePost(TRAFFIC_IP+"api/accident/user_history", params, CONNECTIMEOUT, READTIMEOUT, "2");
			LogUtill.i("getAccidentHistory response:"+str);
		 accidental_service=JSONUtils.fromJson(str, new TypeToken<TrafficAccidentServiceModel>(){});}catch(Exception e){
			e.printStackTrace(); 
		}
		return accidental_service;
	}
	/**
	 * Sends only the common client fields to claims_list and parses the reply into the same model
	 * type the history call uses.
	 */
	public static TrafficAccidentServiceModel getAccidentService(){
		TrafficAccidentServiceModel accidental_service = null;
		Map<String,String> params=new HashMap<String, String>();
		params.put("all_api_uid", Constant.userId+"");
		params.put("all_api_phone", Constant.deviceModel);
		params.put("all_api_os", "Android "+Constant.osVersion);
		params.put("all_api_version", Constant.appVersion);
		try{
			String  str=HttpClientPost.executePost(TRAFFIC_IP+"api/accident/claims_list", params, CONNECTIMEOUT, READTIMEOUT, "2");
		 accidental_service=JSONUtils.fromJson(str, new TypeToken<TrafficAccidentServiceModel>(){});}catch(Exception e){
			e.printStackTrace(); 
		}
		return accidental_service;
	}
	/**
	 * Submits an accident case. Unlike submitTraffic, every argument is put unconditionally, nulls
	 * included. all_api_uid comes from Constant.userId, while uid and the sign come from the uid
	 * argument. Returns the raw response, or null on exception.
	 */
	public static String commitAccident(String uid, 
	String img_fore,
	String img_back,
	String img_crash,
	String img_license,
	String img_license2,
	String img_more,
	String a_plate,
	String a_phone,
	String b_plate,
	String b_phone,
	String lat,	
	String lng,
	String address,
	String gps_lat,
	String gps_lng ){
		String result=null;
		Map<String,String> params=new HashMap<String, String>();
		params.put("all_api_uid", Constant.userId+"");
		params.put("all_api_phone", Constant.deviceModel);
		params.put("all_api_os", "Android "+Constant.osVersion);
		params.put("all_api_version", Constant.appVersion);
		
		params.put("uid", uid);
		params.put("sign", MD5HashUtil.sign(uid));
		
		params.put("img_fore", img_fore);
		params.put("img_back", img_back);
		params.put("img_crash", img_crash);
		params.put("img_license", img_license);
		params.put("img_license2", img_license2);
		params.put("img_more", img_more);
		params.put("a_plate", a_plate);
		params.put("a_phone", a_phone);
		params.put("b_plate", b_plate);
		params.put("b_phone", b_phone);
		params.put("map_type", "1");
		// lat and lng are sent as baidu_lat/baidu_lng next to map_type "1"; gps_lat and gps_lng
		// travel as separate fields.
		params.put("baidu_lat", lat);
		params.put("baidu_lng", lng);
		params.put("address", address);
		params.put("gps_lat", gps_lat);
		params.put("gps_lng", gps_lng);
		try{
			result=HttpClientPost.executePost(TRAFFIC_IP+"api/accident/user_sub", params, CONNECTIMEOUT, READTIMEOUT, "2");
		}catch(Exception e){
			e.printStackTrace();
		}
		return result;
		
	}
	/**
	 * Always asks for the first page of 10 leaderboard entries; there is no paging argument.
	 */
	public static TrafficUploadRankModel getRank(){
		TrafficUploadRankModel trafficrank_list = null;
		Map<String,String> params=new HashMap<String, String>();
		params.put("all_api_uid", "" + Constant.userId);
		params.put("all_api_phone", Constant.deviceModel);
		params.put("all_api_os", "Android " + Constant.osVersion);
		params.put("all_api_version", Constant.appVersion);
		params.put("page", "1");
		params.put("size", "10");
		try{
			String  str=HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/get_leaderboard", params, CONNECTIMEOUT, READTIMEOUT, "2");
		 trafficrank_list=JSONUtils.fromJson(str, new TypeToken<TrafficUploadRankModel>(){});}catch(Exception e){
			e.printStackTrace(); 
		}
		return trafficrank_list;
	}
	/**
	 * Sends three of the common fields, with no all_api_version. The street-related calls below do
	 * the same, apart from the favourite-street list.
	 */
	public static TrafficRecommendStreetModel getSearch(String street_name){
		TrafficRecommendStreetModel msearch=null;
		Map<String,String> params=new HashMap<String, String>();
		params.put("all_api_uid", Constant.userId+"");
		params.put("all_api_phone", Constant.deviceModel);
		params.put("all_api_os", "Android "+Constant.osVersion);
		params.put("street_name", street_name);
		try{
			String  str=HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/search_street", params, CONNECTIMEOUT, READTIMEOUT, "2");
			LogUtill.i("getSearch street response:"+str);
			msearch=JSONUtils.fromJson(str, new TypeToken<TrafficRecommendStreetModel>(){});}catch(Exception e){
			e.printStackTrace(); 
		}
		return msearch;
	}
	/**
	 * uid and sign are built from Constant.userId; the uid argument is not read in this body.
	 */
	public static TrafficRecommendStreetModel getFavoriteStreet(String uid){
		TrafficRecommendStreetModel favoriteList=null;
		Map<String,String> params=new HashMap<String, String>();
		params.put("all_api_uid", Constant.userId+"");
		params.put("all_api_phone", Constant.deviceModel);
		params.put("all_api_os", "Android "+Constant.osVersion);
		params.put("uid", Constant.userId+"");
		params.put("sign", MD5HashUtil.sign(Constant.userId+""));
		try{
			String  str=HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/get_favorite_street", params, CONNECTIMEOUT, READTIMEOUT, "2");
			LogUtill.i("getFavoriteStreet response:"+str);
			favoriteList=JSONUtils.fromJson(str, new TypeToken<TrafficRecommendStreetModel>(){});}catch(Exception e){
			e.printStackTrace(); 
		}
		return favoriteList;
	}
	public static TrafficRecommendStreetModel getRecommendStreet(){
		TrafficRecommendStreetModel recommendStreetList=null;
		Map<String,String> params=new HashMap<String, String>();
		params.put("all_api_uid", Constant.userId+"");
		params.put("all_api_phone", Constant.deviceModel);
		params.put("all_api_os", "Android "+Constant.osVersion);
		try{
			String  str=HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/get_recommend_street", params, CONNECTIMEOUT, READTIMEOUT, "2");
			LogUtill.i("getRecommendStreet response:"+str);
			recommendStreetList=JSONUtils.fromJson(str, new TypeToken<TrafficRecommendStreetModel>(){});}catch(Exception e){
			e.printStackTrace(); 
		}
		return recommendStreetList;
	}
	/**
	 * Targets the same "api/traffic/get_traffic_info" path as getTrafficInfo, but on TRAFFIC_IP,
	 * with no paging, and parses the reply into TrafficStreetDetailModel.
	 */
	public static TrafficStreetDetailModel getStreetDetail(String traffic_id){
		TrafficStreetDetailModel  detail=null;
		Map<String,String> params=new HashMap<String, String>();
		params.put("all_api_uid", Constant.userId+"");
		params.put("all_api_phone", Constant.deviceModel);
		params.put("all_api_os", "Android "+Constant.osVersion);
		params.put("traffic_id", traffic_id);
		try{
			String  str=HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/get_traffic_info", params, CONNECTIMEOUT, READTIMEOUT, "2");
			detail=JSONUtils.fromJson(str, new TypeToken<TrafficStreetDetailModel>(){});}catch(Exception e){
			e.printStackTrace(); 
		}
		return detail;
	}
	/**
	 * Lists traffic on one street, 10 items per page; cate is left out when null or "".
	 */
	public static String getStreetTrafficList(String streetID,String cate,String page){
		String result=null;
		try{
			Map<String,String> params=new HashMap<String, String>();
			params.put("all_api_uid",""+Constant.userId);
			params.put("all_api_phone",Constant.deviceModel);
			params.put("all_api_os","Android "+Constant.osVersion);
			params.put("street_id", streetID);
			params.put("page", page);
			params.put("size", "10");
			if(cate!=null&&!"".equals(cate)){
				params.put("cate", cate);
			}
			result=HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/get_traffic_by_street", params, CONNECTIMEOUT, READTIMEOUT, "2");
			LogUtill.i("getStreetTrafficList response:"+result);
		}catch(Exception e){
			e.printStackTrace();
		}	
		return result;
	}
	/**
	 * Sends the same fields as deleteFavoriteStreet and differs only in endpoint. The raw response
	 * is returned unparsed.
	 */
	public static String addFavoriteStreet(String streetID){
		String result=null;
		try{
			Map<String,String> params=new HashMap<String, String>();
			params.put("all_api_uid",""+Constant.userId);
			params.put("all_api_phone",Constant.deviceModel);
			params.put("all_api_os","Android "+Constant.osVersion);
			
			params.put("street_id", streetID);
			params.put("uid", Constant.userId+"");
			params.put("sign", MD5HashUtil.sign(Constant.userId+""));
			result=HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/add_favorite_street", params, CONNECTIMEOUT, READTIMEOUT, "2");
			LogUtill.i("addFavoriteStreet response:"+result);
		}catch(Exception e){
			e.printStackTrace();
		}	
		return result;
	}
	public static String deleteFavoriteStreet(String streetID){
		String result=null;
		try{
			Map<String,String> params=new HashMap<String, String>();
			params.put("all_api_uid",""+Constant.userId);
			params.put("all_api_phone",Constant.deviceModel);
			params.put("all_api_os","Android "+Constant.osVersion);
			params.put("street_id", streetID);
			params.put("uid", Constant.userId+"");
			params.put("sign", MD5HashUtil.sign(Constant.userId+""));
			result=HttpClientPost.executePost(TRAFFIC_IP+"api/traffic/cancel_favorite_street", params, CONNECTIMEOUT, READTIMEOUT, "2");
			LogUtill.i("deleteFavoriteStreet response:"+result);
		}catch(Exception e){
			e.printStackTrace();
		}	
		return result;
	}
	/**
	 * Uploads a file that must already sit in a fixed folder under external storage. The reply is
	 * parsed into TrafficAccidentPicUploadModel, or null is returned on any failure. Unlike the
	 * six-argument overload, all_api_phone here is Build.MODEL rather than Constant.deviceModel.
	 */
	public static  TrafficAccidentPicUploadModel uploadFile(String fileName,String uid ,String filetype,
			String category,String sign) {
	    
		   // This is the folder, not the file: new File(uploadFile, fileName) below joins them, so
		   // fileName "a.jpg" reads "a.jpg" inside that folder.
		   String uploadFile = Environment.getExternalStorageDirectory().getAbsolutePath()+"/WISECITY";
		  String end = "\r\n";
		  String twoHyphens = "--";
		  String boundary = "*****";
		  TrafficAccidentPicUploadModel mTrafficAccidentPicUploadModel=null;
		  try
		  {
		   URL url = new URL(TRAFFIC_IP+"api/usercenter/file_upload");
		   HttpURLConnection con=(HttpURLConnection)url.openConnection();
		   con.setConnectTimeout(CONNECTIMEOUT);
		   con.setReadTimeout(READTIMEOUT);
		   /* 允许Input、Output，不使用Cache */
		   con.setDoInput(true);
		   con.setDoOutput(true);
		   con.setUseCaches(false);
		   /* 设置传送的method=POST */
		   con.setRequestMethod("POST");
		   /* setRequestProperty */
		   con.setRequestProperty("Connection", "Keep-Alive");
		   con.setRequestProperty("Charset", "UTF-8");
		   /* 设置DataOutputStream */
		   con.setRequestProperty("Content-Type", 
		     "multipart/form-data;boundary="+boundary);
		   DataOutputStream ds = 
		    new DataOutputStream(con.getOutputStream());
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"all_api_uid\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(uid+end); 
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"all_api_phone\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(Build.MODEL+end); 
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"all_api_os\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes("Android "+Constant.osVersion+end); 
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"all_api_version\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(Constant.appVersion+end); 
		   
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"uid\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(uid+end); 
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"filetype\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(filetype+end); 
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"category\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(category+end); 
		   
		   ds.writeBytes(twoHyphens + boundary + end);
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"sign\""+end);
		   ds.writeBytes(end);   
		   ds.writeBytes(sign+end); 
		   /* 设置文件名StringBuilder*/
		   ds.writeBytes(twoHyphens + boundary + end);
		   // The part is always labelled filename "image.jpg" with type image/jpeg, whatever
		   // filetype says and whatever fileName actually is.
		   ds.writeBytes("Content-Disposition: form-data; " +
		     "name=\"file\";filename=\"image.jpg\"" + end);
		   ds.writeBytes("Content-Type: image/jpeg"+end);
		   ds.writeBytes(end);   
		   /* 取得文件的FileInputStream */
		   File file = new File(uploadFile,fileName);
		   ByteArrayOutputStream baos=new ByteArrayOutputStream();
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer= new byte[8192];// 8k的数据缓冲
			int count= 0;
			// 读取文件内容到数据缓冲
			while( (count = fis.read(buffer)) != -1)
			{
				baos.write(buffer, 0, count);
			}

		   
		   fis.close();
		   baos.flush();
		   // 将缓冲内的数据全部写入到输出流
		  Log.e("xy", "baos.length="+baos.toByteArray().length);
		  
		  
		   ds.write(baos.toByteArray());
		   ds.writeBytes(end);   
		   /* close streams */
		   
		   
		   ds.writeBytes(twoHyphens + boundary + 
		     twoHyphens + end);
		   ds.flush();
		   ds.close();
		   Reader is=new InputStreamReader(con.getInputStream(),"UTF-8");
			   int ch;
			   StringBuilder b =new StringBuilder();
			   while( (ch = is.read()) != -1 )
			   {
			    b.append( (char)ch );
			   }
			   // Parsing happens only after the whole reply is read. An exception at any earlier
			   // step skips it and leaves the model null.
			   mTrafficAccidentPicUploadModel=JSONUtils.fromJson( b.toString(), new TypeToken<TrafficAccidentPicUploadModel>(){});
		  }
		  catch (Exception e){
			  e.printStackTrace();
		  }
		return mTrafficAccidentPicUploadModel;
	  }
	/**
	 * Sends only uid, sign and is_close to MYTRAFFIC_IP. close is forwarded as given, with no
	 * check on its value.
	 */
	public static TrafficPushCloseModel set_push_close(String close){
		TrafficPushCloseModel mTrafficPushCloseModel=null;
		Map<String,String> params=new HashMap<String, String>();
		params.put("uid", Constant.userId+"");
		params.put("sign", MD5HashUtil.sign(Constant.userId+""));
		params.put("is_close", close);
		try{
			String  str=HttpClientPost.executePost(MYTRAFFIC_IP+"api/traffic/set_push_close", params, CONNECTIMEOUT, READTIMEOUT, "2");
			mTrafficPushCloseModel=JSONUtils.fromJson(str, new TypeToken<TrafficPushCloseModel>(){});}catch(Exception e){
			e.printStackTrace(); 
		}
		return mTrafficPushCloseModel;
	}
	/**
	 * Reads the user's push settings from MYTRAFFIC_IP using only uid and sign, and parses the
	 * reply into TrafficPushSettingModel.
	 */
	public static TrafficPushSettingModel get_push_setting(){
		TrafficPushSettingModel mTrafficPushSettingModel=null;
		Map<String,String> params=new HashMap<String, String>();
		params.put("uid",Constant.userId+"");
		params.put("sign", MD5HashUtil.sign(Constant.userId+""));
		try{
			String  str=HttpClientPost.executePost(MYTRAFFIC_IP+"api/traffic/get_user_setting",params, CONNECTIMEOUT, READTIMEOUT, "2");
			mTrafficPushSettingModel=JSONUtils.fromJson(str, new TypeToken<TrafficPushSettingModel>(){});}catch(Exception e){
			e.printStackTrace(); 
		}
		return mTrafficPushSettingModel;
	}
	/**
	 * Returns the raw paged reply for one traffic item from MYTRAFFIC_IP, PAGESIZE (15) per page.
	 * page+"" turns a null page into the string "null".
	 */
	public static String getTrafficInfo(String traffic_id,String page){
		String str=null;
		Map<String,String> params=new HashMap<String, String>();
		params.put("page", page+"");
		params.put("size", PAGESIZE+"");
		params.put("traffic_id", traffic_id);
		try{
			str=HttpClientPost.executePost(MYTRAFFIC_IP+"api/traffic/get_traffic_info",params, CONNECTIMEOUT, READTIMEOUT, "2");
			LogUtill.i("commentlist response:"+str);
		}catch(Exception e){
			e.printStackTrace(); 
		}
		return str;
		
	}
	/**
	 * Posts a comment to MYTRAFFIC_IP without the common client fields. audio_second is always
	 * put; the media and text fields are left out when null or "". Returns the raw response, or
	 * null on exception.
	 */
	public static String addComment(String traffic_id,String img1,String img2,String img3,
			String audio,String  audio_second,String xf_content,String content){
		// sign、uid、traffic_id、img1、img2、img3、audio、xf_content、content 
		String str=null;
		Map<String,String> params=new HashMap<String, String>();
		params.put("uid", Constant.userId+"");
		params.put("sign", MD5HashUtil.sign(Constant.userId+""));
		params.put("traffic_id", traffic_id);
		if(img1!=null&&!"".equals(img1)){
			params.put("img1", img1);
		}
		if(img2!=null&&!"".equals(img2)){
			params.put("img2", img2);
		}
		if(img3!=null&&!"".equals(img3)){
			params.put("img3", img3);
		}
		if(audio!=null&&!"".equals(audio)){
			params.put("audio", audio);
		}
		params.put("audio_second", audio_second);
		if(xf_content!=null&&!"".equals(xf_content)){
			params.put("xf_content", xf_content);
		}
		if(content!=null&&!"".equals(content)){
			params.put("content", content);
		}
		try{
			str=HttpClientPost.executePost(MYTRAFFIC_IP+"api/traffic/add_comment",params, CONNECTIMEOUT, READTIMEOUT, "2");
		}catch(Exception e){
			e.printStackTrace(); 
		}
		return str;
	}
}
