/*
 * Prints plain text lines on a Wintec printer reached over a fixed serial port. print and
 * printCheck both go through printId, which opens the port, prints each line, feeds and cuts, then
 * closes the port.
 */
package cz.fenviren.ecoparkingcz.core.print.service;

import android.app.Activity;

import cn.wintec.wtandroidjar.ComIO;
import cn.wintec.wtandroidjar.Printer;

import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Wintec implements PrinterService {

    @Override
    public void print(Activity activity, List<String> list) {
        printId(list);
    }

    @Override
    public void printCheck(Activity activity) {
        List<String> list = new ArrayList<>();
        list.add("Test");
        printId(list);
    }

    @Override
    public void printTicket(Activity activity, String hashCode, String uid, String time, String country, Date date, CarType carType) {

    }

    private void printId(List<String> list) {
        // A new connection is opened for every job, and the finally block closes it even when
        // printing throws.
        Printer printer=new Printer("/dev/ttySAC1", ComIO.Baudrate.valueOf("BAUD_38400"));
        try {
        // Each string is sent encoded as GBK.
        for (String s:list)
            printer.PRN_Print(s,"gbk");
        printer.PRN_PrintAndFeedLine(6);
        // A failed cut is only logged, so the job still finishes normally and the port is still
        // closed.
        try {
            printer.PRN_HalfCutPaper();
        } catch (Exception e) {
            e.printStackTrace();
        }
        } finally {
            printer.PRN_Close();
        }
    }
}
