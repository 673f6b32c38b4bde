// Stand-in for the app's backend server (not available): the station endpoints, answered from data.json and the Solar model.
package backend;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Stations {
	private final JSONObject data;

	Stations(JSONObject data) {
		this.data = data;
	}

	Object answer(BackendServer.Req r, JSONObject acc) throws Exception {
		String p = r.path;
		if (p.equals("/m/refreshAllData")) {
			String q = r.get("params");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject st : owned(acc)) {
				if (q == null || q.length() == 0 || st.optString("name").contains(q) || st.optString("location").contains(q)) {
					found.add(row(st));
				}
			}
			return BackendServer.ok("", page(found, r));
		} else if (p.equals("/m/refreshSmuData")) {
			JSONArray arr = new JSONArray();
			String smus = r.get("smus");
			for (String id : smus == null ? new String[0] : smus.split(",")) {
				JSONObject st = station(acc, id.trim());
				if (st != null) {
					arr.put(live(st).put("id", st.getLong("id")));
				}
			}
			return BackendServer.ok("", arr);
		}
		if (!p.startsWith("/m/smu/")) {
			return null;
		}
		JSONObject st = station(acc, r.get("smuId"));
		if (st == null && !p.equals("/m/smu/cmpData")) {
			return BackendServer.fail("电站不存在或无权查看");
		}
		if (p.equals("/m/smu/treeData")) {
			int level = r.getInt("level", 0);
			if (level < 1 || level > 3) {
				return BackendServer.fail("参数错误");
			}
			JSONObject root = rootOf(st);
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject s : owned(acc)) {
				if (s.optInt("level") == level && rootOf(s) == root) {
					found.add(row(s));
				}
			}
			return BackendServer.ok("", page(found, r));
		} else if (p.equals("/m/smu/generalData")) {
			return BackendServer.ok("", general(st));
		} else if (p.equals("/m/smu/smuChartData")) {
			int type = r.getInt("type", 0);
			Calendar day = parse("yyyy-MM-dd", r.get("beginDate"));
			if (type < 1 || type > 5 || day == null) {
				return BackendServer.fail("参数错误");
			}
			return BackendServer.ok("", chart(st, type, day));
		} else if (p.equals("/m/smu/cmpList")) {
			List<JSONObject> found = new ArrayList<JSONObject>();
			JSONArray invs = data.getJSONArray("inverters");
			for (int i = 0; i < invs.length(); i++) {
				JSONObject inv = invs.getJSONObject(i);
				if (inv.getLong("stationId") == st.getLong("id")) {
					JSONArray cmps = new JSONArray();
					JSONArray src = inv.getJSONArray("components");
					for (int j = 0; j < src.length(); j++) {
						JSONObject c = src.getJSONObject(j);
						cmps.put(new JSONObject().put("id", c.getLong("id")).put("ord", c.getInt("ord"))
								.put("solarCompEntity", new JSONObject().put("stdPower", c.getInt("stdPower"))));
					}
					found.add(new JSONObject().put("name", inv.getString("name")).put("invId", inv.getString("invId")).put("cmpList", cmps));
				}
			}
			return BackendServer.ok("", page(found, r));
		} else if (p.equals("/m/smu/cmpData")) {
			return cmpData(r, acc);
		} else if (p.equals("/m/smu/weatherInfo")) {
			return weather(st);
		}
		return null;
	}

	// ---- data lookups

	JSONObject byId(long id) throws JSONException {
		JSONArray all = data.getJSONArray("stations");
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getLong("id") == id) {
				return all.getJSONObject(i);
			}
		}
		return null;
	}

	private JSONObject rootOf(JSONObject s) throws JSONException {
		while (byId(s.optLong("parentId")) != null) {
			s = byId(s.optLong("parentId"));
		}
		return s;
	}

	/** The account's stations, in data order. */
	private List<JSONObject> owned(JSONObject acc) throws JSONException {
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray all = data.getJSONArray("stations");
		JSONArray ids = acc.optJSONArray("stations");
		for (int i = 0; i < all.length(); i++) {
			for (int j = 0; ids != null && j < ids.length(); j++) {
				if (ids.getLong(j) == all.getJSONObject(i).getLong("id")) {
					list.add(all.getJSONObject(i));
				}
			}
		}
		return list;
	}

	/** The station with that id if the account owns it, else null. */
	private JSONObject station(JSONObject acc, String id) throws JSONException {
		if (id == null) {
			return null;
		}
		for (JSONObject st : owned(acc)) {
			if (id.equals(st.getString("id"))) {
				return st;
			}
		}
		return null;
	}

	private JSONObject company(int id) throws JSONException {
		JSONArray cs = data.getJSONArray("companies");
		for (int i = 0; i < cs.length(); i++) {
			if (cs.getJSONObject(i).getInt("id") == id) {
				return cs.getJSONObject(i);
			}
		}
		return new JSONObject();
	}

	/** Puts the installer company's owner* fields into d. */
	void putOwner(JSONObject d, int companyId) throws JSONException {
		JSONObject c = company(companyId);
		for (String k : new String[] { "ownerName", "ownerPic", "ownerWebsite", "ownerEmail", "ownerPhone", "ownerAddress" }) {
			d.put(k, c.opt(k));
		}
	}

	// ---- rows and paging

	private JSONObject row(JSONObject st) throws JSONException {
		JSONObject d = new JSONObject();
		for (String k : new String[] { "id", "smuId", "name", "location", "lat1", "lon1", "level", "regTime", "pic", "projectMap" }) {
			d.put(k, st.opt(k));
		}
		long wp = st.getLong("capacityWp");
		// a station may give its capacity text as the server has it (e.g. plain watts)
		d.put("capacity", st.has("capacity") ? st.get("capacity") : wp < 1000 ? wp + "Wp" : wp < 1000000 ? BigDecimal.valueOf(wp, 3).stripTrailingZeros().toPlainString()
				+ "kWp" : BigDecimal.valueOf(wp, 6).stripTrailingZeros().toPlainString() + "MWp");
		d.put("isSmu", 1);
		d.put("runDays", (System.currentTimeMillis() - regStart(st)) / 86400000L);
		putOwner(d, st.optInt("companyId"));
		d.put("devCompany", d.opt("ownerName"));
		d.put("devcompLogo", company(st.optInt("companyId")).opt("logo"));
		// no recDate or power here: the screens show them once refreshSmuData has filled them in
		return d;
	}

	/** Pages a list: pageNo from 1, pageSize -1 = all. */
	private static JSONObject page(List<JSONObject> all, BackendServer.Req r) throws JSONException {
		int pageNo = Math.max(1, r.getInt("pageNo", 1));
		int size = r.getInt("pageSize", 10);
		if (size < 1) {
			pageNo = 1;
			size = Math.max(1, all.size());
		}
		JSONArray list = new JSONArray();
		for (int i = (pageNo - 1) * size; i < all.size() && i < pageNo * size; i++) {
			list.put(all.get(i));
		}
		return new JSONObject().put("list", list).put("total", all.size()).put("current", pageNo).put("pageSize", size);
	}

	// ---- model answers

	private double wp(JSONObject st) throws JSONException {
		return st.getLong("capacityWp") * st.getDouble("factor");
	}

	private long regStart(JSONObject st) throws JSONException {
		Calendar c = parse("yyyy-MM-dd", st.getString("regTime"));
		return c == null ? 0 : c.getTimeInMillis();
	}

	/** Wh between two instants, clipped to the station's registration and now. */
	private double energy(JSONObject st, double wp, long from, long to) throws JSONException {
		return Solar.energy(wp, Math.max(from, regStart(st)), Math.min(to, System.currentTimeMillis()));
	}

	/** {recDate, power in tenths of a watt} now. */
	private JSONObject live(JSONObject st) throws JSONException {
		Calendar now = Calendar.getInstance();
		return new JSONObject().put("recDate", format("yyyy-MM-dd HH:mm", now)).put("power", Math.round(wp(st) * Solar.curve(now) * 10));
	}

	private JSONObject general(JSONObject st) throws JSONException {
		JSONObject f = data.getJSONObject("factors");
		double price = f.getDouble("price");
		long now = System.currentTimeMillis();
		double wp = wp(st);
		double today = energy(st, wp, Solar.start(now, Calendar.DAY_OF_MONTH), now);
		double month = energy(st, wp, Solar.start(now, Calendar.MONTH), now);
		double total = energy(st, wp, 0, now);
		JSONObject d = live(st);
		d.put("energy", Math.round(today));
		d.put("benefit", round(today / 1000 * price, 2));
		d.put("monEnergy", Math.round(month));
		d.put("monBenefit", round(month / 1000 * price, 2));
		d.put("totalBenefit", round(total / 1000 * price, 2));
		boolean kwh = total >= 1000000;
		d.put("totalEnergyUnit", kwh ? "kwh" : "wh");
		d.put("totalEnergy", kwh ? round(total / 1000, 2) : Math.round(total));
		double kWh = total / 1000;
		double co2 = kWh * f.getDouble("co2PerKWh");
		double coal = kWh * f.getDouble("coalPerKWh");
		d.put("saveUnit", co2 >= 1000 ? "ton" : "kg");
		d.put("saveC", round(co2 >= 1000 ? co2 / 1000 : co2, 2));
		d.put("lessUnit", coal >= 1000 ? "ton" : "kg");
		d.put("lessM", round(coal >= 1000 ? coal / 1000 : coal, 2));
		d.put("km", BigDecimal.valueOf(round(kWh * f.getDouble("kmPerKWh"), 1)).toPlainString());
		return d;
	}

	/** Chart data: type 1 power (W) every 5 minutes of the day, 2-5 energy (Wh) by hour, day, month, year. */
	private JSONObject chart(JSONObject st, int type, Calendar begin) throws JSONException {
		JSONArray labels = new JSONArray();
		JSONArray values = new JSONArray();
		double wp = wp(st);
		long now = System.currentTimeMillis();
		long from;
		long to;
		int field;
		Calendar c = (Calendar) begin.clone();
		if (type == 1 || type == 2) {
			from = c.getTimeInMillis();
			c.add(Calendar.DAY_OF_MONTH, 1);
			to = c.getTimeInMillis();
			field = type == 1 ? Calendar.MINUTE : Calendar.HOUR_OF_DAY;
		} else if (type == 3) {
			from = Solar.start(begin.getTimeInMillis(), Calendar.MONTH);
			c.setTimeInMillis(from);
			c.add(Calendar.MONTH, 1);
			to = c.getTimeInMillis();
			field = Calendar.DAY_OF_MONTH;
		} else if (type == 4) {
			from = Solar.start(begin.getTimeInMillis(), Calendar.YEAR);
			c.setTimeInMillis(from);
			c.add(Calendar.YEAR, 1);
			to = c.getTimeInMillis();
			field = Calendar.MONTH;
		} else {
			from = Solar.start(regStart(st), Calendar.YEAR);
			to = now;
			field = Calendar.YEAR;
		}
		c.setTimeInMillis(from);
		while (c.getTimeInMillis() < to) {
			long t = c.getTimeInMillis();
			if (type == 1) {
				if (t > now) {
					break;
				}
				labels.put(format("HH:mm", c));
				values.put(t < regStart(st) ? 0 : round(wp * Solar.curve(c), 1));
				c.add(Calendar.MINUTE, 5);
				continue;
			}
			labels.put(type == 2 ? format("HH", c) : String.valueOf(c.get(field) + (field == Calendar.MONTH ? 1 : 0)));
			c.add(field, 1);
			values.put(Math.round(energy(st, wp, t, c.getTimeInMillis())));
		}
		double e = energy(st, wp, from, to);
		double price = data.getJSONObject("factors").getDouble("price");
		return new JSONObject().put("energy", String.valueOf(Math.round(e))).put("benefit", String.format("%.2f", e / 1000 * price))
				.put("labels", labels).put("values", values);
	}

	/** Component values: power (W) at beginDate for type 1, energy (Wh) of beginDate's day/month/year/total otherwise. */
	private Object cmpData(BackendServer.Req r, JSONObject acc) throws JSONException {
		int type = r.getInt("type", 0);
		Calendar at = parse("yyyy-MM-dd HH:mm", r.get("beginDate"));
		if (type < 1 || type > 5 || at == null) {
			return BackendServer.fail("参数错误");
		}
		long now = System.currentTimeMillis();
		if (at.getTimeInMillis() > now) {
			at.setTimeInMillis(now);
		}
		int[] fields = { 0, 0, Calendar.DAY_OF_MONTH, Calendar.MONTH, Calendar.YEAR }; // period of types 2-4
		JSONArray arr = new JSONArray();
		String ids = r.get("cmpIds");
		JSONArray invs = data.getJSONArray("inverters");
		for (String id : ids == null ? new String[0] : ids.split(",")) {
			for (int i = 0; i < invs.length(); i++) {
				JSONObject inv = invs.getJSONObject(i);
				JSONObject st = station(acc, inv.getString("stationId"));
				JSONArray cmps = inv.getJSONArray("components");
				for (int j = 0; st != null && j < cmps.length(); j++) {
					JSONObject cmp = cmps.getJSONObject(j);
					if (!cmp.getString("id").equals(id.trim())) {
						continue;
					}
					double wp = cmp.getInt("stdPower") * st.getDouble("factor");
					JSONObject d = new JSONObject().put("solarCompModel", new JSONObject().put("id", cmp.getLong("id")));
					if (type == 1) {
						d.put("power", at.getTimeInMillis() < regStart(st) ? 0 : Math.round(wp * Solar.curve(at)));
						d.put("reportDate", format("yyyy-MM-dd HH:mm", at));
					} else {
						long from = 0;
						long to = now;
						if (type < 5) {
							Calendar c = Calendar.getInstance();
							c.setTimeInMillis(from = Solar.start(at.getTimeInMillis(), fields[type]));
							c.add(fields[type], 1);
							to = c.getTimeInMillis();
						}
						d.put("energy", Math.round(energy(st, wp, from, to)));
						d.put("reportDate", format("yyyy-MM-dd HH:mm", Calendar.getInstance()));
					}
					arr.put(d);
				}
			}
		}
		return BackendServer.ok("", arr);
	}

	/** Weather of the station's city: the latest report before now and three days from the city's rotating templates. */
	private Object weather(JSONObject st) throws JSONException {
		JSONObject city = data.getJSONObject("weather").optJSONObject(st.optString("city"));
		if (city == null) {
			return BackendServer.fail("暂无该地区天气信息");
		}
		Calendar rep = Calendar.getInstance();
		JSONArray hours = data.getJSONArray("weatherReportHours");
		int hour = -1;
		for (int i = 0; i < hours.length(); i++) {
			if (hours.getInt(i) <= rep.get(Calendar.HOUR_OF_DAY)) {
				hour = hours.getInt(i);
			}
		}
		if (hour < 0) {
			rep.add(Calendar.DAY_OF_MONTH, -1);
			hour = hours.getInt(hours.length() - 1);
		}
		rep.set(Calendar.HOUR_OF_DAY, hour);
		rep.set(Calendar.MINUTE, 0);
		JSONArray days = city.getJSONArray("days");
		long day0 = (rep.getTimeInMillis() + rep.get(Calendar.ZONE_OFFSET)) / 86400000L;
		JSONArray vos = new JSONArray();
		for (int i = 0; i < 3; i++) {
			JSONObject t = days.getJSONObject((int) ((day0 + i) % days.length()));
			JSONObject vo = new JSONObject();
			for (String k : new String[] { "tempDay", "tempNight", "weatherDay", "weatherNight", "wdDay", "wdNight", "wspdDay", "wspdNight" }) {
				vo.put(k, t.get(k));
			}
			vo.put("icon_day", "/weather/d" + t.getString("iconDay") + ".png");
			vo.put("icon_night", "/weather/n" + t.getString("iconNight") + ".png");
			vo.put("sunRiseSet", city.getString("sunRiseSet"));
			vos.put(vo);
		}
		return BackendServer.ok("", new JSONObject().put("cityName", city.getString("cityName"))
				.put("reportTime", format("yyyy-MM-dd HH:mm", rep)).put("weatherBeanVOs", vos));
	}

	// ---- helpers

	static double round(double v, int scale) {
		return BigDecimal.valueOf(v).setScale(scale, RoundingMode.HALF_UP).doubleValue();
	}

	static String format(String pattern, Calendar c) {
		return new SimpleDateFormat(pattern).format(c.getTime());
	}

	static Calendar parse(String pattern, String s) {
		if (s == null) {
			return null;
		}
		try {
			SimpleDateFormat df = new SimpleDateFormat(pattern);
			df.setLenient(false);
			Date d = df.parse(s);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			return c;
		} catch (ParseException e) {
			return null;
		}
	}
}
