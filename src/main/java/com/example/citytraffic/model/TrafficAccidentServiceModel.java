package com.example.citytraffic.model;

/**
 * The name TrafficRestService reads the accident answers into; same shape as
 * TrafficAccidentHistoryModel.
 */
public class TrafficAccidentServiceModel extends TrafficAccidentHistoryModel {
}
