package com.ralderia.scales;

interface IRemoteService {
    int getPid();
    double getWeight(String deviceNumber);
    void regestryDevice(String id, String ip);
    void remoteDevice(String id);
    String getDeviceById(String id);
    Map getDeviceList();
}
