/*
 * Common contract for every printer backend: print sends prepared lines, printCheck prints a test
 * page, and printTicket prints a parking ticket. PrinterFactory chooses the implementation.
 */
package cz.fenviren.ecoparkingcz.core.print.service;

import android.app.Activity;

import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType;

import java.util.Date;
import java.util.List;

public interface PrinterService {
    void print(Activity activity, List<String> lines);
    void printCheck(Activity activity);
    void printTicket(Activity activity, String date, String plate, String price, String parkingName, Date start, CarType carType);
}
