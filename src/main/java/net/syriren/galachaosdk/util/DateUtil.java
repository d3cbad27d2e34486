package net.syriren.galachaosdk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtil {
	
	/**
	 * Locale.KOREA renders the E and a fields in Korean, e.g. 오후. formatterHHMMSS uses English and
	 * prints AM or PM.
	 */
	static SimpleDateFormat formatterYYMMDD = new SimpleDateFormat("yyyy년 MM월 dd일 E요일", Locale.KOREA);
	static SimpleDateFormat formatterYYMMDD2 = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
	static SimpleDateFormat formatterHHMM = new SimpleDateFormat("a hh:mm", Locale.KOREA);
	static SimpleDateFormat formatterHHMMSS = new SimpleDateFormat("a hh:mm:ss", Locale.ENGLISH);
	/**
	 * Prints hours and minutes only, the same as formatterHHMM.
	 */
	static SimpleDateFormat formatterHHMMSS2 = new SimpleDateFormat("a hh:mm", Locale.KOREA);
	static SimpleDateFormat formatterYYMMDD3 = new SimpleDateFormat("yyyyMMdd", Locale.KOREA);

	/**
	 * lastdate is epoch milliseconds as a decimal string. Only the largest nonzero unit is
	 * returned: 3725 seconds gives "1시간". An interval under one second, or a future time, gives
	 * the text "null".
	 */
	public static String TimeSubtraction(String lastdate){
		Date curTime = new Date();
		
		long curlong = curTime.getTime();
		long lastlong = Long.parseLong(lastdate);
		
		long ymdIntervallong = (curlong - lastlong)/1000;
		
		
		int second = (int)ymdIntervallong%60;
		int minit = (int)ymdIntervallong/60%60;
		int time = (int)ymdIntervallong/60/60%24;
		int day = (int)ymdIntervallong/60/60/24;
		
		String ymdInterval = null;
	
		
		if(second>0){
			ymdInterval = second+"초";
		}
		if(minit>0){
			ymdInterval = minit+"분";
		}	
		if(time>0){
			ymdInterval = time+"시간";
		}

		if(day>0){
			ymdInterval = day+"일";
		}		

		
		return ymdInterval+"";
	}
	
	/**
	 * Date 날짜 형식을 원하는 형식으로 변환하는 메소드
	 * ex) 20100101 -> 2010-01-01) 
	 * @param date : 날짜
	 * @param inPattern : 날짜의 입력 패턴 형식 (ex. yyyyMMdd)
	 * @param outPattern : 변환될 패턴 형식 (ex. yyyy-MM-dd)
	 * @return String : 패턴 형식에 맞게 변환된 날짜
	 */
	public static String convertDatePattern(String date, String inPattern, String outPattern)  {
		
		// Returned unchanged if either pattern is invalid or the date does not parse.
		String _date = date;
		
		try
		{
			SimpleDateFormat outFormat = new SimpleDateFormat(outPattern);
			SimpleDateFormat inFormat = new SimpleDateFormat(inPattern);
			_date = outFormat.format(inFormat.parse(date));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return _date;
		
	}
	
	/**
	 * 현재 날짜시간에 대하여 해당 패턴에 맞는 날짜를 반환하는 메소드
	 * @param pattern : 날짜의 출력 패턴 형식 (ex. yyyy-MM-dd)
	 * @return date : 형식에 맞는 오늘의 날짜시간
	 */
	public static String getPresentDate(String pattern)  {
		
		Calendar cal = Calendar.getInstance();
		
		String result = null;
		
		try
		{
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			result =  format.format(cal.getTime());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	/**
	 * 현재 날짜시간에 대하여 term 지난 날짜의 패턴을 반환하는 메소드
	 * ex) 오늘로 부터 5일 후의날짜 (20100105) 구하기 
	 * @param term : 현재 날짜와의 날수 증가
	 * @param pattern : 날짜의 출력 패턴 형식 (ex. yyyy-MM-dd)
	 * @return date : 형식에 맞는 해당 날짜시간
	 */
	public static String getSpecficDayDateFromPresentDate(int term, String pattern)  {		
		
		String result = null;
				
		try
		{
			result = getSpecficDateFromPresentDate(term, pattern, Calendar.DATE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	/**
	 * date : yyyyMMdd 날짜 시간에 대하여 term 지난 날짜의 패턴을 반환하는 메소드
	 * ex) 해당 날짜로 부터 5일 후의날짜 (20100105) 구하기 
	 * @param date : 날짜(ex. yyyyMMdd)
	 * @param term : 입력된 날짜시간과의 날수 증가
	 * @param pattern : 날짜의 출력 패턴 형식 (ex. yyyy-MM-dd)
	 * @return date : 형식에 맞는 해당 날짜시간
	 */
	public static String getSpecficDayDateFromSpecficDate(String date, int term, String pattern)  {		
		
		// date must already be in pattern, which is used both to parse and to format. On failure,
		// date comes back unchanged.
		String result = date;
				
		try
		{
			result = getSpecficDateFromSpecficDate(date, term, pattern, Calendar.DATE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	/**
	 * 현재 날짜에 대해 term 지난 달의 패턴을 반환하는 메소드
	 * ex) 오늘로 부터 3달 후의날짜 (20100401) 구하기 
	 * @param term : 현재 날짜와의 달수 증가
	 * @param pattern : 날짜의 출력 패턴 형식 (ex. yyyy-MM-dd)
	 * @return date : 형식에 맞는 해당 날짜시간
	 */
	public static String getSpecficMonthDateFromPresentDate(int term, String pattern)  {		
		
		String result = null;
				
		try
		{
			result = getSpecficDateFromPresentDate(term, pattern, Calendar.MONTH);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	/**
	 * date : 날짜 시간에 대하여 term 지난 달의 패턴을 반환하는 메소드
	 * ex) 해당 날짜로 부터 3달 후의날짜 (20100401) 구하기 
	 * @param date : 날짜(ex. yyyyMMdd)
	 * @param term : 입력된 날짜시간과의 달수 증가
	 * @param pattern : 날짜의 출력 패턴 형식 (ex. yyyy-MM-dd)
	 * @return date : 형식에 맞는 해당 날짜시간
	 */
	public static String getSpecficMonthDateFromSpecficDate(String date, int term, String pattern)  {		
		
		String result = date;
				
		try
		{
			result = getSpecficDateFromSpecficDate(date, term, pattern, Calendar.MONTH);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	/**
	 * 현재 날짜시간(날짜)에 대하여 term 지난 날짜 패턴 반환 메소드 
	 * @param term : 현재 날짜와의 증가 값
	 * @param pattern : 날짜의 출력 패턴 형식 (ex. yyyy-MM-dd)
	 * @param identifier : Calendar 클래스 속성(ex. Calendar.DATE)
	 * @return date : 형식에 맞는 해당 날짜시간
	 */
	private static String getSpecficDateFromPresentDate(int term, String pattern, int identifier)  {
		
		Calendar cal = Calendar.getInstance();
		
		// A negative term moves backward. Adding months pins to the month's last day: Jan 31 plus
		// one month gives Feb 28 or 29.
		cal.add(identifier, term);
		
		String result = null;
		
		try
		{
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			result =  format.format(cal.getTime());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
		
	}
	
	/**
	 * 날짜 시간(날짜)에 대하여 패턴에 맞게 term(day, month, year..) 지난 날짜의 패턴을 반환하는 메소드
	 * @param date : 날짜시간
	 * @param term :  입력된 날짜시간(날짜)에 대한 증가값
	 * @param pattern : 날짜시간(날짜) 포맷 패턴
	 * @param identifier : 증가시킬 Calendar 클래스 속성(ex. Calendar.DATE)
	 * @return date : 지난 날짜시간(날짜)에 대하여 해당 패턴 포맷 형식 리턴
	 */
	private static String getSpecficDateFromSpecficDate(String date, int term, String pattern, int identifier){
		
		// Stays equal to the input if parsing or formatting throws.
		String result = date;
		Calendar cal = Calendar.getInstance();
		
		try {
			Date _date = new SimpleDateFormat(pattern).parse(date);
			cal.setTime(_date);
			cal.add(identifier, term);
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			result =  format.format(cal.getTime());
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/**
	 * 문자열에 대하여 date 객체 생성하고 반환 하는 메소드 
	 * @param date : 날짜(ex. yyyyMMdd)
	 * @param pattern : 날짜의 입력 패턴 형식 (ex. yyyy-MM-dd)
	 * @return date : 날짜시간에 대해 객체 반환
	 */
	public static Date strToDate(String date, String pattern){
		Date _date = null;
		
		try 
		{
			SimpleDateFormat format = new SimpleDateFormat(pattern);
			_date = format.parse(date);
	     } 
		catch (Exception e) {
			e.printStackTrace();
	    } 
		 
		
		return _date;
				
	}
	
	/**
	 * 부분적 date에 대해 패턴에 만는 날짜로 반환하는 메소드 
	 * @param year : 년도
	 * @param month : 월
	 * @param day : 일
	 * @param pattern : 반환할 날짜 패턴 포맷 형식
	 * @return 설정에 의거한 정상적인 날짜 반환
	 */
	public static String partionDateToPatterDate(int year, int month, int day, String pattern){
		String result = null;
		try 
		{
		    Calendar cal = Calendar.getInstance();
		    // month is zero-based as in Calendar, so 0 is January. The time of day stays at the
		    // current time. Out-of-range days roll over, so (2010, 1, 30) gives March 2, 2010.
		    cal.set(year, month, day);
	    
	        SimpleDateFormat format = new SimpleDateFormat(pattern);
	        result =  format.format(cal.getTime());
	     } 
		catch (Exception e) {
			e.printStackTrace();
	    } 
		 
		
		return result;
				
	}
	
	/**
	 * 날짜 비교 메소드
	 * @param date : 현재 날짜 ( form : yyyyMMdd)
	 * @param compareTargetDate : 비교 대상 날짜 ( form : yyyyMMdd)
	 */
	public static int compareDate(String date, String compareTargetDate, String pattern, String compareTargetPattern){
		// Negative when date is earlier, positive when later. If either string fails to parse,
		// setTime receives null and throws, so the result stays 0, the same as for equal dates.
		int result = 0;
		
		try {
			Calendar cal1 = Calendar.getInstance();
			cal1.setTime(strToDate(date, pattern));
			
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(strToDate(compareTargetDate, compareTargetPattern));	
			
			result =  cal1.compareTo(cal2);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/**
	 * 현재날짜를 기준으로 날짜 비교 메소드
	 * @param compareTargetDate : 비교 대상 날짜 ( form : yyyyMMdd)
	 */
	public static int compareDateByPresent( String compareTargetDate, String compareTargetPattern){
		int result = 0;
		
		try {
			// Holds the current time of day, so a target parsed to midnight today compares as
			// positive.
			Calendar cal1 = Calendar.getInstance();
			
			Calendar cal2 = Calendar.getInstance();
			cal2.setTime(strToDate(compareTargetDate, compareTargetPattern));	
			
			result =  cal1.compareTo(cal2);
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		return result;
	}
	
	/**
	 * 현재 월과 날짜의 월이 일치 하는지 비교하는 메소드
	 * @param date : 날짜시간(yyyyMMdd)
	 * @param pattern : 날짜시간인 date 형식 포맷
	 */
	public static boolean isEquqlCurrentMonth(String date, String pattern){
		
		boolean result = false;
		
		try{
			
			// Both sides are reduced to yyyyMM, so only the year and month are compared.
			String currentDate = getPresentDate("yyyyMM");
			String _date = convertDatePattern(date, pattern, "yyyyMM");
			
			result = currentDate.equals(_date);		
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		
		return result;
	}
	/**
	 * 현재 시각을 밀리초로 반환
	 */
	public static long currentTimeLong(){
		Date curDate = new Date();
		return curDate.getTime();
	}
	
	/**
	 * long 시간을 "yyyy년 MM월 dd일 E요일" 형식으로 변환
	 */
	public static String convertLongToYYYMMDD(long time){
		Date curDate = new Date();
		curDate.setTime(time);
		return formatterYYMMDD.format(curDate);
	}

	public static String convertLongToYYYMMDD2(long time){
		Date curDate = new Date();
		curDate.setTime(time);
		return formatterYYMMDD2.format(curDate);
	}
	
	public static String convertLongToHHMM(long time){
		Date curDate = new Date();
		curDate.setTime(time);
		return formatterHHMM.format(curDate);
	}
	
	public static String convertLongToHHMMSS(long time){
		Date curDate = new Date();
		curDate.setTime(time);
		return formatterHHMMSS.format(curDate);
	}
	
	public static String convertLongToHHMMSS2(long time){
		Date curDate = new Date();
		curDate.setTime(time);
		return formatterHHMMSS2.format(curDate);
	}
	
	public static String convertLongToYYYYMMDD(long time){
		Date curDate = new Date();
		curDate.setTime(time);
		return formatterYYMMDD3.format(curDate);
	}
	
	public static String getCurrDate(){
		Date curDate = new Date();
		return formatterYYMMDD3.format(curDate);
	}
	
	
    /**
     * Only null or a length other than 8 returns false here. Non-digit characters throw
     * NumberFormatException.
     */
    public static boolean isValidDay(String yyyymmdd) {
        boolean valid = false;

        if(yyyymmdd!=null && yyyymmdd.length()==8) {
            int yyyy, mm, dd;
            yyyy = Integer.parseInt(yyyymmdd.substring(0,4));
            mm = Integer.parseInt(yyyymmdd.substring(4,6));
            dd = Integer.parseInt(yyyymmdd.substring(6,8));
            valid = isValidDay(yyyy, mm, dd);
        }
        return valid;
    }

    public static boolean isValidDay(int yyyy, int mm, int dd) {						
        boolean valid = true;		    
        int cur_yy = Integer.parseInt(getCurrDate().substring(0, 4));

        // Years run from 1900 through the current year. The month check must come first because
        // end[mm-1] needs mm in 1..12.
        if(yyyy < 1900 || yyyy > cur_yy) return false;
        if(mm < 1 || mm > 12) return false;

        int[] end = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};
        
        // Gregorian leap rule: 2000 is a leap year, 1900 is not.
        if((yyyy%4 ==0 && yyyy%100!=0) || yyyy%400==0) {
            end[1] = 29;}

        if(dd <1 || dd > end[mm-1]) valid = false;
        return valid;
    }
	
}
