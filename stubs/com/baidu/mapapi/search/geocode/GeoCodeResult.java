// Stand-in for Baidu map SDK (not available here): the answer to an address-to-point search (no fields are read)
package com.baidu.mapapi.search.geocode;

public class GeoCodeResult {
}
