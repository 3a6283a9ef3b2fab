/*
 * Prints text on a Star printer by turning it into a monospace bitmap and sending it as Star
 * graphic commands. print and printCheck each build one string and start a PrintTask. That task
 * uses the current print type to pick the port and the bitmap width from either the bill or the
 * order preferences. It then renders the text with createBitmapFromText, adds a partial cut and
 * sends the commands off the UI thread.
 */
package cz.fenviren.ecoparkingcz.core.print.service.Stars;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.starmicronics.starioextension.ICommandBuilder;
import com.starmicronics.starioextension.StarIoExt;

import cz.fenviren.ecoparkingcz.core.Entity.Parking.CarType;
import cz.fenviren.ecoparkingcz.core.print.PaymentTerminal.mPop;
import cz.fenviren.ecoparkingcz.core.print.PrinterType;
import cz.fenviren.ecoparkingcz.core.print.service.PrinterService;
import cz.fenviren.ecoparkingcz.core.print.service.Stars.Utils.Communication;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.core.utils.preference.TypePrint;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;

import java.util.Date;
import java.util.List;

public class PrintStarServices implements PrinterService {

    /**
     * Set only by printCheck and handed to Communication.sendCommands, so a job started from print
     * uses whatever printCheck last stored, or null.
     */
    private Activity activity = null;

    public PrintStarServices()
    {

    }

    @Override
    public void print(Activity activity, List<String> list) {

        PexesoActivity.getRunningInstance();

        // Each entry becomes one line and two empty lines follow, so ["A", "B"] yields
        // "A\nB\n\n\n"; the trailing newlines add blank rows to the bitmap before the cut.
        StringBuilder ss = new StringBuilder();
        for (String s : list)
            ss.append(s + "\n");

        ss.append("" + "\n");

        ss.append("" + "\n");

        // A new task is needed for every call because an AsyncTask instance can execute only once;
        // rendering and sending happen in doInBackground.
        new PrintTask().execute(ss.toString());

    }

    @Override
    public void printCheck(Activity activity) {
        this.activity = activity;
        new PrintTask().execute("Test tisku");
    }

    @Override
    public void printTicket(Activity activity, String hashCode, String uid, String time, String country, Date date, CarType carType) {

    }



    /**
     * Renders one string and sends it in the background; onPostExecute then runs on the UI thread.
     */
    private class PrintTask extends AsyncTask<String, Void, Communication.Result> {
        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Communication.Result doInBackground(String... params) {

            ICommandBuilder builder = StarIoExt.createCommandBuilder(StarIoExt.Emulation.StarGraphic);

            builder.beginDocument();

            String portName = null;

            // The print type decides both which printer (bill or order) is addressed and which
            // width setting is read below.
            TypePrint printType = PrefUtils.getPrintType();

            if(printType == TypePrint.BILL) {
                PrinterType printer = PrefUtils.getPrinterTypeBills();
                // The port name is a connection prefix plus the stored name, e.g. a Bluetooth bill
                // printer named X gives "BT:X"; a type matching none of these cases leaves
                // portName null.
                switch(printer){
                    case BLUETOOTH:
                        portName = "BT:" + PrefUtils.getBtNameBill();
                        break;
                    case ETHERNET:
                        portName = "TCP:" + PrefUtils.getBtNameBill();
                        break;
                    case USB:
                        portName = "USB:" + PrefUtils.getBtNameBill();
                        break;

                }

            }
            else {
                PrinterType printer = PrefUtils.getPrinterTypeOrders();
                switch(printer){
                    case BLUETOOTH:
                        portName = "BT:" + PrefUtils.getBtNameOrder();
                        break;
                    case ETHERNET:
                        portName = "TCP:" + PrefUtils.getBtNameOrder();
                        break;
                    case USB:
                        portName = "USB:" + PrefUtils.getBtNameOrder();
                        break;

                }
            }

            String portSettings = "";

            // Bitmap width in dots, chosen from the configured line width
            int width = 384;

            if(printType == TypePrint.BILL){
                int billWidth = PrefUtils.getBillWidth();
                // 29 or 30 maps to 210 dots, 40 to 384, and any other value to 576.
                switch(billWidth) {
                    case (29):
                    case (30):
                        width = 210;
                        break;
                    case (40):
                        width = 384;
                        break;
                    default:
                        width = 576;
                        break;
                }
            }else {

                int orderWith = PrefUtils.getSirkaOrder();
                // Unlike the bill branch, 29 is not listed here, so an order width of 29 falls
                // through to 576.
                switch(orderWith){
                    case (30):{
                        width = 210;
                        break;
                    }
                    case (40): {
                        width = 384;
                        break;
                    }
                    default: {
                        width = 576;
                        break;
                    }

                }
            }


            Typeface typeface = Typeface.create(Typeface.MONOSPACE, Typeface.NORMAL);

            // Size 25 with a monospace face keeps columns aligned; the bitmap is width dots wide
            // and as tall as the wrapped text needs.
            Bitmap bitmap = createBitmapFromText(params[0], 25, width, typeface);

            // With StarGraphic emulation the whole receipt goes as one image, followed by a
            // partial cut with feed.
            builder.appendBitmap(bitmap, false);
            builder.appendCutPaper(ICommandBuilder.CutPaperAction.PartialCutWithFeed);


            builder.endDocument();

            // Port settings are empty and 10000 is the timeout argument; the returned result is
            // passed to onPostExecute.
            return Communication.sendCommands(builder.getCommands(), portName, portSettings, 10000, activity);
        }

        @Override
        protected void onPostExecute(Communication.Result result) {
            // Runs whatever the send result was, which is otherwise not looked at.
            mPop.checkIngenicoPayments();
        }
    }

    /**
     * StaticLayout wraps printText at printWidth pixels with plain spacing (multiplier 1, no
     * extra), so a line wider than the paper continues on the next row instead of being clipped.
     */
    public static Bitmap createBitmapFromText(String printText, int textSize, int printWidth, Typeface typeface) {
        Paint paint = new Paint();

        paint.setTextSize(textSize);
        paint.setTypeface(typeface);

        Rect bounds = new Rect();
        paint.getTextBounds(printText, 0, printText.length(), bounds);

        TextPaint textPaint = new TextPaint(paint);
        StaticLayout staticLayout = new StaticLayout(printText, textPaint, printWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, false);

        // Sized from the layout, so the width equals printWidth and the height grows with the
        // number of wrapped lines.
        Bitmap bitmap = Bitmap.createBitmap(staticLayout.getWidth(), staticLayout.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        // An ARGB_8888 bitmap starts transparent; filling it white gives a white background behind
        // the text, which is drawn in the paint's default black.
        canvas.drawColor(Color.WHITE);
        canvas.translate(0, 0);
        staticLayout.draw(canvas);

        return bitmap;
    }


}
