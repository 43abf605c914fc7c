/*
 * Holds one commute line record entirely as strings, with no parsing or validation; every field is
 * set through one of three constructors or a setter and read back through its getter. The three
 * constructors fill different subsets of the fields and leave the rest null, so which getters
 * return data depends on how the bean was built. CollLineActivity builds it with the
 * fourteen-argument constructor from each JSON item of its list response.
 */
package com.dravitec.bean;

public class ColleagueStorkBean {
	/**
	 * Fields are package-private, so classes in com.dravitec.bean can read or change them without
	 * the accessors.
	 */
	String id;
	String uname;
	String name;
	String early_start;
	String late_start;
	String early_arrive;
	String late_arrive;
	String start_address;
	String arrive_address;
	String s_address;
	String a_address;
	String time;
	String usreid;
	String content;
	String sum;
	String iscar;
	String del;
	String amount;
	String start_addressid;
	String arrive_addressid;
	
	/**
	 * Leaves uname, start_address, s_address, a_address, start_addressid and arrive_addressid
	 * null. Arguments are positional strings in an order unlike the other constructors: usreid
	 * comes second here, but uname does in the twelve-argument one, so a swapped argument still
	 * compiles and goes unnoticed. CollLineActivity passes the JSON keys start, start2, end, end2
	 * and address into early_start, late_start, early_arrive, late_arrive and arrive_address.
	 */
	public ColleagueStorkBean(String id, String usreid, String name,
			String early_start, String late_start, String early_arrive,
			String late_arrive, String arrive_address,String time,String content,String sum
			,String iscar,String del,String amount) {
		super();
		this.id = id;
		this.usreid = usreid;
		this.name = name;
		this.early_start = early_start;
		this.late_start = late_start;
		this.early_arrive = early_arrive;
		this.late_arrive = late_arrive;
		this.arrive_address = arrive_address;
		this.time = time;
		this.content = content;
		this.sum = sum;
		this.iscar = iscar;
		this.del = del;
		this.amount = amount;
	}
	
	/**
	 * The only constructor that sets all twenty fields, including both address ids.
	 */
	public ColleagueStorkBean(String id, String usreid,String uname, String name,
			String early_start, String late_start, String early_arrive,
			String late_arrive, String start_address, String arrive_address,
			String s_address, String a_address, String time,
			String start_addressid, String arrive_addressid,String content,String sum
			,String iscar,String del,String amount) {
		super();
		this.id = id;
		this.usreid = usreid;
		this.uname = uname;
		this.name = name;
		this.early_start = early_start;
		this.late_start = late_start;
		this.early_arrive = early_arrive;
		this.late_arrive = late_arrive;
		this.start_address = start_address;
		this.arrive_address = arrive_address;
		this.s_address = s_address;
		this.a_address = a_address;
		this.time = time;
		this.start_addressid = start_addressid;
		this.arrive_addressid = arrive_addressid;
		this.content = content;
		this.sum = sum;
		this.iscar = iscar;
		this.del = del;
		this.amount = amount;
	}

	/**
	 * Leaves usreid, content, sum, iscar, del, amount and both address ids null, so their getters
	 * return null until a setter runs.
	 */
	public ColleagueStorkBean(String id,String uname, String name,
			String early_start, String late_start, String early_arrive,
			String late_arrive, String start_address, String arrive_address,
			String s_address, String a_address, String time) {
		super();
		this.id = id;
		this.uname = uname;
		this.name = name;
		this.early_start = early_start;
		this.late_start = late_start;
		this.early_arrive = early_arrive;
		this.late_arrive = late_arrive;
		this.start_address = start_address;
		this.arrive_address = arrive_address;
		this.s_address = s_address;
		this.a_address = a_address;
		this.time = time;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEarly_start() {
		return early_start;
	}

	public void setEarly_start(String early_start) {
		this.early_start = early_start;
	}

	public String getLate_start() {
		return late_start;
	}

	public void setLate_start(String late_start) {
		this.late_start = late_start;
	}

	public String getEarly_arrive() {
		return early_arrive;
	}

	public void setEarly_arrive(String early_arrive) {
		this.early_arrive = early_arrive;
	}

	public String getLate_arrive() {
		return late_arrive;
	}

	public void setLate_arrive(String late_arrive) {
		this.late_arrive = late_arrive;
	}

	/**
	 * Returns null for beans from the fourteen-argument constructor unless setStart_address has
	 * been called.
	 */
	public String getStart_address() {
		return start_address;
	}

	public void setStart_address(String start_address) {
		this.start_address = start_address;
	}

	public String getArrive_address() {
		return arrive_address;
	}

	public void setArrive_address(String arrive_address) {
		this.arrive_address = arrive_address;
	}

	public String getS_address() {
		return s_address;
	}

	public void setS_address(String s_address) {
		this.s_address = s_address;
	}

	public String getA_address() {
		return a_address;
	}

	public void setA_address(String a_address) {
		this.a_address = a_address;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
	
	public String getUsreid() {
		return usreid;
	}

	public void setUsreid(String usreid) {
		this.usreid = usreid;
	}

	/**
	 * Set only by the twenty-argument constructor or this setter; null otherwise.
	 */
	public String getStart_addressid() {
		return start_addressid;
	}

	public void setStart_addressid(String start_addressid) {
		this.start_addressid = start_addressid;
	}

	public String getArrive_addressid() {
		return arrive_addressid;
	}

	public void setArrive_addressid(String arrive_addressid) {
		this.arrive_addressid = arrive_addressid;
	}
	
	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Returned as received; callers that need a number must parse it and handle a null or
	 * non-numeric value themselves.
	 */
	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}

	public String getIscar() {
		return iscar;
	}

	public void setIscar(String iscar) {
		this.iscar = iscar;
	}

	public String getDel() {
		return del;
	}

	public void setDel(String del) {
		this.del = del;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

}
