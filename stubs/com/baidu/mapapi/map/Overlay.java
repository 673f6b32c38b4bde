// Stand-in for Baidu map SDK (not available here): something drawn on the map
package com.baidu.mapapi.map;

public class Overlay {
}
