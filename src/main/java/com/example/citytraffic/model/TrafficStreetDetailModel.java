package com.example.citytraffic.model;

/**
 * The name getStreetDetail reads get_traffic_info into; same shape as TrafficCommentModel.
 */
public class TrafficStreetDetailModel extends TrafficCommentModel {
}
