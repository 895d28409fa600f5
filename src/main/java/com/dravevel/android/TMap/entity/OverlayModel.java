/*
 * Plain data holder for one map overlay. The three constructors differ in which fields they fill
 * and in the modelType they set, and the meaning of subTitle, contactor and address changes with
 * that type.
 */
package com.dravevel.android.TMap.entity;

import com.tianditu.android.maps.GeoPoint;

/**
 * 地图覆盖物信息：modelType 0景区，1酒店，2旅行社，3大巴
 */
public class OverlayModel {
	public String title;//名称（大巴为车牌号）
	public String subTitle;//景区等级、酒店/旅行社类型、大巴所属团队
	public String contactor;//联系人（大巴为导游）
	public String phone;
	public String address;//地址（大巴为经纬度）
	public String teamInfo;//旅行社在途团队
	public GeoPoint overlayPoint;
	public int modelType;

	/** 景区 */
	public OverlayModel(String title, String level, String address, GeoPoint point) {
		this.title = title;
		this.subTitle = level;
		this.address = address;
		this.overlayPoint = point;
		this.modelType = 0;
	}

	/** 酒店（1）、大巴（3） */
	public OverlayModel(String title, String type, String contactor, String phone, String address, int modelType, GeoPoint point) {
		this.title = title;
		this.subTitle = type;
		this.contactor = contactor;
		this.phone = phone;
		this.address = address;
		// The caller picks 1 or 3 here; passing 2 directly leaves teamInfo null.
		this.modelType = modelType;
		this.overlayPoint = point;
	}

	/** 旅行社 */
	public OverlayModel(String title, String type, String contactor, String phone, String address, String teamInfo, GeoPoint point) {
		// Reuses the seven-argument constructor with type 2, then adds the team info that only
		// travel agencies carry.
		this(title, type, contactor, phone, address, 2, point);
		this.teamInfo = teamInfo;
	}
}
