/*
 * Converts a latitude and longitude in degrees into x and y offsets from a fixed reference point,
 * then divides both by zoom.
 */
package com.zalmerix.util;

public class LocationUtil {

	private static double zoom = 490;//缩放倍数,坐标除以此值
	private static double refLatitude = 36.289068;//地图上原点处的纬度
	private static double refLongitude = 118.64364;//地图上原点处的经度

	private static double m_refLaRadian = refLatitude * Math.PI / 180;
	private static double m_refLoRadian = refLongitude * Math.PI / 180;
	private static double POLAR_RADII = 6356752.0;// 极地的半径
	private static double EQUATOR_RADII = 6378137.0;// 赤道的半径
	
	/**
	 * The Earth radius is interpolated linearly by latitude: 90 gives the polar radius, 0 the
	 * equatorial one, and 36.289068 about 6369515 m.
	 */
	static double m_refY = POLAR_RADII + (EQUATOR_RADII - POLAR_RADII)
			* (90 - refLatitude) / 90;
	/**
	 * This is the radius of the reference parallel, about 5134090 m. Longitude differences become
	 * arc lengths along it.
	 */
	static double m_refX = m_refY * Math.cos(m_refLaRadian);

	public static double[] getXY(double laValue, double loValue){
		double laRadian = laValue * Math.PI / 180;
		double loRadian = loValue * Math.PI / 180;

		loRadian -= m_refLoRadian;

		double dx = loRadian * m_refX;
		// The sign is negated, so points north of the reference get a negative y.
		double dy = -(laRadian - m_refLaRadian) * m_refY;

		double[] ds = new double[2];

		ds[0] = dx/zoom;
		ds[1] = dy/zoom;
		return ds;

	}

}
