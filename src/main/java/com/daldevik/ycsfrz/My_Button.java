/*
 * A custom Android View that paints a button and turns a click on it into an action chosen by a
 * numeric button ID. Drawing is layered in onDraw: an optional background fill, a bitmap scaled by
 * set_bmp, an auxiliary string and a title string whose positions set_str and set_aux_str work out
 * from button_Rect. A click goes from onClick, which picks one social security account from
 * ACCOUNT_name and stores its index in Activity_Main.MG.Select_n, to the static Button_Click.
 * Button_Click debounces repeated taps, applies the module, login, person-type and carrier gates,
 * may ask for a carrier over WIFI, and then selectWifiDialog opens the matching page, often after
 * pay and the face-check helpers. Static fields here, Activity_Main.MG and statics on other
 * activities carry state between these steps, so set_size must run before set_bmp and set_str,
 * which read button_Rect.
 */
package com.daldevik.ycsfrz;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.InputType;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.daldevik.Activity.Activity_Apply;
import com.daldevik.Activity.Activity_GPS;
import com.daldevik.Activity.Activity_Setting;
import com.daldevik.Activity.Activity_cs;
import com.daldevik.Activity.Activity_geren;
import com.daldevik.Activity.Activity_getsfz_BR;
import com.daldevik.Activity.Activity_grzx;
import com.daldevik.Activity.Activity_help;
import com.daldevik.Activity.Activity_lookup_Salary;
import com.daldevik.Activity.Activity_lookup_account;
import com.daldevik.Activity.Activity_lookup_apply;
import com.daldevik.Activity.Activity_lookup_bill;
import com.daldevik.Activity.Activity_lookup_check;
import com.daldevik.Activity.Activity_lookup_notice;
import com.daldevik.Activity.Activity_lookup_pay_gr;
import com.daldevik.Activity.Activity_modify_Password;
import com.daldevik.Activity.Activity_modify_User_name;
import com.daldevik.Activity.Activity_modify_phone;
import com.daldevik.Activity.Activity_pay;
import com.daldevik.Activity.Activity_pay_gr;
import com.daldevik.Activity.Activity_reset_password;
import com.daldevik.Activity.Activity_sfz_BR;
import com.daldevik.Activity.Activity_sfzrz;
import com.daldevik.Activity.Activity_sfzrz_BR;
import com.daldevik.Activity.Activity_sfzrz_scj;
import com.daldevik.Activity.Face_Activity;
import com.daldevik.Activity.Login_Activity;
import com.daldevik.Activity.sbkzzsl.Activity_sbkzzsl;
import com.daldevik.Activity.xcbsq.JfdcbgActivity;
import com.daldevik.Activity.xcbsq.SfrzActivity;
import com.daldevik.ycsfrz.Utils.BaseDto;
import com.daldevik.ycsfrz.Utils.FileUtils;
import com.daldevik.ycsfrz.Utils.ImageUtils;
import com.daldevik.ycsfrz.Utils.JsonUtils;
import com.daldevik.ycsfrz.Utils.StringEncryptionUtils;
import com.daldevik.ycsfrz.Utils.Utils_WebAPI;
import com.daldevik.ycsfrz.Utils.lw_ZProgressHUD;
import com.daldevik.ycsfrz.lw.lw_ApplicationRecordActivity;
import com.daldevik.ycsfrz.lw.lw_CheckRecordActivity2;
import com.daldevik.ycsfrz.lw.lw_PictureMainActivity2;
import com.daldevik.ycsfrz.lw.lw_SalaryActivity;
import com.daldevik.ycsfrz.lw.lw_SmsReadActivity2;
import com.daldevik.ycsfrz.lw.lw_TxtLog;

import java.text.ParseException;
import java.util.SortedMap;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class My_Button extends View implements View.OnClickListener {
    /**
     * Time in milliseconds of the last accepted Button_Click, shared by every button because it is
     * static; with id_T_l it rejects a second tap on the same ID within 2000 ms.
     */
    public static long myButton_T_l = 0;
    /**
     * ID of the last accepted click; a tap on a different ID is not debounced even inside the 2000
     * ms window.
     */
    public static int id_T_l = 0;
    /**
     * Drawing area anchored at (0,0) with the button's width and height; set_bmp, set_str and
     * set_aux_str compute every position from its width() and height(), and an all-zero rect makes
     * set_bmp return without storing a bitmap.
     */
    public Rect button_Rect = new Rect();// 长方形
    /**
     * Passed to Button_Click as the action selector and to Module_template.getModule_type_name to
     * label the account choices in onClick.
     */
    public int button_ID = 0;

    /**
     * Bitmap already scaled or composed by set_bmp; onDraw paints it unchanged with its top-left
     * corner at (bmp_x, bmp_y).
     */
    Bitmap Button_bmp;// 图片
    int bmp_x = 0;
    int bmp_y = 0;

    /**
     * Title text; str_x is its left edge and str_y its baseline, because set_str_location adds the
     * measured text height to the requested top.
     */
    String Button_str = "";// 文字
    int str_x = 0;
    int str_y = 0;
    boolean str_bold = false;
    /**
     * Extra horizontal shift added to str_x only when drawing, so the title can move without being
     * measured and placed again.
     */
    int str_move_x = 0;

    /**
     * Background colour; the value -1 means no fill. Color.WHITE is also -1, so passing it leaves
     * the background unpainted. Any other value is drawn fully opaque, since onDraw ORs in
     * 0xFF000000.
     */
    int bottom_RGB = -1;

    /**
     * Secondary text drawn in the default typeface; onDraw skips it while it is empty, and
     * aux_str_y holds a baseline like str_y.
     */
    String aux_str = "";// 文字
    int aux_str_x = 0;
    int aux_str_y = 0;
    int aux_str_RGB = 0;
    int aux_str_Size = 0;

    /**
     * One account name, or several joined with "|"; onClick splits it to decide whether the user
     * must choose an account first.
     */
    String ACCOUNT_name = "";
    String type_name_Select = "";

    // 标题的文本颜色,标题的字体大小
    private int mTitleTextRGB, mTitleTextSize;

    /**
     * One Paint for both measuring and drawing. set_str and set_aux_str leave it at their own text
     * size, so onDraw sets colour, size and typeface again before each text.
     */
    public Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 抗锯齿
    /**
     * Bounds of the title measured by the last set_str; set_str_location reads its height, so it
     * is only usable after set_str has run once.
     */
    private Rect mstr_Bound;// 字体大小范围
    Rect aux_str_Bound;
    /**
     * Carrier names offered by type_wifi; the chosen entry is copied into MG.NetworkType before
     * the server address is refreshed.
     */
    static String[] wifi_name = {"中国移动", "中国联通", "中国电信"};
    /**
     * Index pre-checked in the carrier dialog; -1 leaves no item checked, and the selection
     * handler resets it to -1 after each choice.
     */
    static int wifinum = -1;
    /**
     * Task code copied into Face_Activity.rw by switch_Check(); the flows set it to 1 for
     * registration-type tasks and to 2 for check-type tasks before they reach switch_Check.
     */
    public static int Face_rw = 0;

    /**
     * Constructors used from code or XML chain down to the three-argument one, so every instance
     * registers itself as its own click listener.
     */
    public My_Button(Context context) {
        this(context, null);
    }

    public My_Button(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public My_Button(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Without this registration taps would never reach onClick and the ID dispatch would not
        // run.
        setOnClickListener(this);
    }

    /**
     * Loads the image by name through getButtonImage, which tries a downloaded jpg first and then
     * a mipmap resource, and then builds the button as the Bitmap overload does.
     */
    public My_Button(String ACCOUNT_name, String res_name, String str,
                     int button_ID, int Button_Width, int Button_Height, int bmp_mode,
                     int str_mode, int str_x, int str_y) {
        this(ACCOUNT_name, getButtonImage(res_name), str, button_ID,
                Button_Width, Button_Height, bmp_mode, str_mode, str_x, str_y);
    }

    /**
     * Needs Activity_Main.main_Activity to be set, because it becomes the view's context. The last
     * two arguments reach set_str as the title colour and its size in sp, not as coordinates.
     */
    public My_Button(String ACCOUNT_name, Bitmap res_bmp, String str,
                     int button_ID, int Button_Width, int Button_Height, int bmp_mode,
                     int str_mode, int str_x, int str_y) {
        this(Activity_Main.main_Activity, null);
        this.ACCOUNT_name = ACCOUNT_name;
        this.button_ID = button_ID;

        // Sizing comes first: set_bmp returns early on a zero-sized button_Rect, and set_str
        // places text from its width and height.
        set_size(Button_Width, Button_Height);

        set_bmp(res_bmp, bmp_mode);

        set_str(str, str_mode, str_x, str_y);
        invalidate();
    }

    /**
     * Restyles an existing button with bitmap mode 1 and a bottom-centred black 16 sp title. If
     * button_Rect is still all zero (set_size never called), it takes the view's current size.
     * Before layout that size is 0x0, so the bitmap is then dropped.
     */
    public void set_style(Bitmap res_bmp, String str) {
        // The four coordinates only sum to zero here for the initial empty Rect, because set_size
        // always builds one from (0,0) with non-negative sizes.
        if (button_Rect.left + button_Rect.right + button_Rect.top
                + button_Rect.bottom == 0)
            button_Rect = new Rect(0, 0, getWidth(), getHeight());
        set_bmp(res_bmp, 1);
        set_str(str, 1, Color.BLACK, 16);
        invalidate();
    }

    /* 设置控件大小 */
    public void set_size(int width, int height) {
        // RelativeLayout.LayoutParams fix the size the parent gives; onMeasure then reports
        // exactly the size offered by the parent.
        setLayoutParams(new RelativeLayout.LayoutParams(width, height));
        button_Rect = new Rect(0, 0, width, height);
    }

    /* 在控件上添加一个图片 */
    public void set_bmp(Bitmap res_bmp, int mode) {
        //求出最后显示图片的比例
        if (res_bmp == null)
            return;
        // Scaling needs a target size; with a zero width or height the previous Button_bmp is
        // kept.
        if (button_Rect.width() == 0 || button_Rect.height() == 0)
            return;
        Bitmap button_bmp_temp = res_bmp;
        // Stays 0 unless a mode computes it, and the scale > 0 checks below rescale only when a
        // positive factor was found.
        float scale = 0;
        switch (mode) {
            // Mode 1 fits the image inside the whole button, keeping its aspect ratio, and centres
            // it. Example: a 200x100 button and a 50x50 image give width scale 4; 50*4=200 >= 100,
            // so the height scale 2 is used. The image becomes 100x100 at bmp_x=50, bmp_y=0.
            case 1:
                scale = (float) button_Rect.width() / res_bmp.getWidth();
                if (res_bmp.getHeight() * scale >= button_Rect.height())
                    scale = (float) button_Rect.height() / res_bmp.getHeight();
                if (scale > 0)
                    button_bmp_temp = bmp_sf(res_bmp, scale, scale);
                bmp_x = button_Rect.width() / 2 - button_bmp_temp.getWidth() / 2;
                bmp_y = button_Rect.height() / 2 - button_bmp_temp.getHeight()
                        / 2;
                break;
            // Mode 2 stretches to exactly the button size; the int arguments select the bmp_sf
            // overload that turns target pixels into per-axis factors, so the aspect ratio may
            // change.
            case 2:
                button_bmp_temp = bmp_sf(res_bmp, button_Rect.width(),
                        button_Rect.height());
                bmp_x = 0;
                bmp_y = 0;
                break;
            // Mode 3 fits the image inside half the button's width and height, then centres it and
            // raises it by 15 dp, leaving space below for a title placed with set_str mode 3.
            case 3:
                scale = (float) (button_Rect.width() / 2) / res_bmp.getWidth();
                if (res_bmp.getHeight() * scale >= button_Rect.height() / 2)
                    scale = (float) (button_Rect.height() / 2) / res_bmp.getHeight();
                if (scale > 0)
                    button_bmp_temp = bmp_sf(res_bmp, scale, scale);
                bmp_x = button_Rect.width() / 2 - button_bmp_temp.getWidth()
                        / 2;
                // The 15 dp lift matches the extra 15 dp that set_str mode 3 raises the title, so
                // icon and text move up together.
                bmp_y = button_Rect.height() / 2 - button_bmp_temp.getHeight()
                        / 2 - Method_General.dip2px(
                        Activity_Main.main_Activity, 15f);
                break;
            // Mode 4 builds a list-row bitmap the size of the button: white background, icon
            // scaled to half the button height at 20 dp from the left and vertically centred, and
            // a light grey 3 px outline. Title mode 4 at 60 dp sits to the right of this icon.
            case 4: {
                float scale_l;
                // Dividing by the image height and then by 2 makes the scaled icon exactly half as
                // tall as the button, e.g. a 120 px row and an 80 px image give 0.75 and a 60 px
                // icon.
                scale_l = (float) button_Rect.height() / res_bmp.getHeight() / 2;
                button_bmp_temp = bmp_sf(res_bmp, scale_l, scale_l);
                // ARGB_8888 gives a full-colour canvas the size of the button; it replaces the
                // scaled icon as Button_bmp, which is why bmp_x and bmp_y are reset to 0.
                Bitmap button_bmp = Bitmap.createBitmap(button_Rect.width(),
                        button_Rect.height(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(button_bmp);
                Paint paint = new Paint();

                paint.setColor(Color.WHITE);
                canvas.drawRect(0, 0, button_Rect.width(), button_Rect.height(),
                        paint);
                canvas.drawBitmap(
                        button_bmp_temp,
                        Method_General.dip2px(
                                Activity_Main.main_Activity, 20f),
                        button_Rect.height() / 2 - button_bmp_temp.getHeight()
                                / 2, paint);
                paint.setColor(0xFFF0F0F0);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(3f);
                // The outline runs from x=-1 to width+1, so the left and right strokes fall mostly
                // outside the bitmap while the top and bottom lines stay visible.
                canvas.drawRect(-1, 0, button_Rect.width() + 1, button_Rect.height(), paint);
                bmp_x = 0;
                bmp_y = 0;
                button_bmp_temp = button_bmp;
            }
            break;
            // An unknown mode keeps the source bitmap unscaled and leaves bmp_x and bmp_y at their
            // previous values.
            default:
                break;
        }
        // Reached by every mode that got past the early returns, so a successful call always
        // replaces the previous bitmap.
        Button_bmp = button_bmp_temp;
    }

    /**
     * Overrides the position chosen by set_bmp; calling set_bmp again recomputes it for modes 1 to
     * 4.
     */
    public void set_bmp_location(int bmp_x, int bmp_y) {
        this.bmp_x = bmp_x;
        this.bmp_y = bmp_y;
    }

    /* 在控件上添加一个字符串 */
    public void set_str(String str, int mode, int str_rgb, int str_size) {
        // The colour is stored as given; onDraw forces it opaque. The size is converted from sp to
        // pixels with the display metrics, so it follows the user's font scale.
        mTitleTextRGB = str_rgb;
        mTitleTextSize = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, str_size, getResources()
                        .getDisplayMetrics());
        mPaint.setTextSize(mTitleTextSize);

        Button_str = str;
        mstr_Bound = new Rect();
        // The typeface is chosen before measuring, because bold text has wider bounds;
        // set_str_bold must be called before set_str for the placement to use the bold width.
        if(str_bold)
        {mPaint.setTypeface(Typeface.DEFAULT_BOLD);}
        else
        {mPaint.setTypeface(Typeface.DEFAULT);}
        // getTextBounds fills mstr_Bound with the pixel box of the whole string, which every
        // placement mode below centres or offsets by.
        mPaint.getTextBounds(Button_str, 0, Button_str.length(), mstr_Bound);
        switch (mode) {
            // Mode 1 centres the title horizontally with its bottom 5 dp above the button's lower
            // edge. Example: button 200x100, text 80x20, 5 dp = 10 px gives x=60, top 70, baseline
            // 90.
            case 1:
                set_str_location(button_Rect.width() / 2 - mstr_Bound.width()
                                / 2,
                        -Method_General.dip2px(
                                Activity_Main.main_Activity, 5f)
                                + button_Rect.height() - mstr_Bound.height());
                break;
            // Mode 2 centres the text both ways; with the same 200x100 button and 80x20 text it is
            // placed at x=60, top 40, baseline 60.
            case 2:
                set_str_location(
                        button_Rect.width() / 2 - mstr_Bound.width() / 2,
                        button_Rect.height() / 2 - mstr_Bound.height() / 2);
                break;
            // Mode 3 is mode 1 raised by another 15 dp, matching bitmap mode 3.
            case 3:
                set_str_location(button_Rect.width() / 2 - mstr_Bound.width()
                                / 2,
                        -Method_General.dip2px(
                                Activity_Main.main_Activity, 5f)
                                + button_Rect.height()
                                - mstr_Bound.height()
                                - Method_General.dip2px(
                                Activity_Main.main_Activity, 15f));
                break;
            // Mode 4 starts the text at 60 dp from the left and centres it vertically, beside the
            // icon that bitmap mode 4 draws at 20 dp.
            case 4:
                set_str_location(Method_General.dip2px(
                                Activity_Main.main_Activity, 60f),
                        button_Rect.height() / 2 - mstr_Bound.height() / 2);
                break;
            // Any other mode keeps the previous str_x and str_y, which is how a caller can place
            // text manually with set_str_location afterwards.
            default:
                break;
        }
    }

    /**
     * Takes the top-left corner of the text. drawText needs a baseline, so the measured height is
     * added to y; mstr_Bound must already exist from set_str.
     */
    public void set_str_location(int str_x, int str_y) {
        this.str_x = str_x;
        this.str_y = mstr_Bound.height() + str_y;
    }
    /**
     * Only sets the flag; onDraw honours it immediately, but text positions use the bold width
     * only after the next set_str.
     */
    public void set_str_bold(){
        str_bold=true;
    }

    /**
     * Pass an RGB value; the alpha is replaced in onDraw, and -1 switches the fill off.
     */
    public void set_bottom_RGB(int RGB) {
        bottom_RGB = RGB;
    }

    /* 在控件上添加一个辅助字符串 */
    public void set_aux_str(String aux_str, int x, int y, int RGB, int str_size) {
        // Explicit placement: x is the left edge and y the top, turned into a baseline with the
        // measured height as in set_str_location; the size is converted from sp like the title.
        aux_str_Size = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, str_size, getResources()
                        .getDisplayMetrics());
        mPaint.setTextSize(aux_str_Size);
        aux_str_Bound = new Rect();
        mPaint.getTextBounds(aux_str, 0, aux_str.length(), aux_str_Bound);
        this.aux_str = aux_str;
        this.aux_str_x = x;
        // The baseline is the requested top plus the text height, so a 16 px tall string asked for
        // at y=10 is drawn on baseline 26.
        this.aux_str_y = aux_str_Bound.height() + y;

        this.aux_str_RGB = RGB;
    }

    /* 在控件上添加一个辅助字符串,位置由mode决定 */
    public void set_aux_str(String aux_str, int mode, int rgb, int str_size) {
        // Same measuring as the explicit overload, but the position comes from the mode; the paint
        // keeps this size until onDraw resets it.
        aux_str_Size = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, str_size, getResources()
                        .getDisplayMetrics());
        mPaint.setTextSize(aux_str_Size);
        aux_str_Bound = new Rect();
        mPaint.getTextBounds(aux_str, 0, aux_str.length(), aux_str_Bound);
        // Only mode 4 moves the text: right-aligned 10 dp from the right edge and vertically
        // centred. Example: a 300x60 button, 40x16 text and 10 dp = 30 px give x=230 and baseline
        // 16+30-8=38. Other modes keep the previous aux position.
        switch (mode) {
            case 4:
                aux_str_x = button_Rect.width()
                        - aux_str_Bound.width()
                        - Method_General.dip2px(
                        Activity_Main.main_Activity, 10f);
                aux_str_y = aux_str_Bound.height() + button_Rect.height() / 2
                        - aux_str_Bound.height() / 2;
                break;
        }
        // The text and colour are stored even when the mode matched nothing, so the string is
        // still drawn at the old coordinates.
        this.aux_str = aux_str;
        this.aux_str_RGB = rgb;
    }

    /**
     * Paints in a fixed order so later layers cover earlier ones: background fill, bitmap,
     * auxiliary text, then the title on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (mPaint == null)
            return;
        // The fill covers only button_Rect, which matches the view size only when set via set_size
        // or set_style.
        if (bottom_RGB != -1) {
            // ORing in 0xFF000000 forces full opacity, so any alpha in the stored colour is
            // ignored.
            mPaint.setColor(bottom_RGB | 0xFF000000);
            canvas.drawRect(0, 0, button_Rect.width(), button_Rect.height(), mPaint);
        }

        if (Button_bmp != null) {
            canvas.drawBitmap(Button_bmp, bmp_x, bmp_y, mPaint);
        }

        // The size and typeface are set here because set_str or set_aux_str may have left the
        // shared paint in another state.
        if (aux_str.length() > 0) {
            mPaint.setColor(aux_str_RGB | 0xFF000000);
            mPaint.setTextSize(aux_str_Size);
            mPaint.setTypeface(Typeface.DEFAULT);
            canvas.drawText(aux_str, aux_str_x, aux_str_y, mPaint);
        }
        // The title is drawn even when Button_str is empty, which paints nothing; its colour is
        // forced opaque like the others.
        mPaint.setColor(mTitleTextRGB | 0xFF000000);
        mPaint.setTextSize(mTitleTextSize);
        if(str_bold)
        {mPaint.setTypeface(Typeface.DEFAULT_BOLD);}
        else
        {mPaint.setTypeface(Typeface.DEFAULT);}
        // str_move_x shifts only the drawing, not the stored layout, so it adds to whatever
        // position set_str produced.
        canvas.drawText(Button_str, str_x + str_move_x, str_y, mPaint);
    }


    /**
     * Reports the size offered by the parent plus padding, whatever the spec mode, so the view
     * takes all the space it is given instead of sizing to its content.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //这里测量自定义控件的宽和高时，一般都要考虑父控件，也就是自定义控件的parent传递过来的widthSpec 和heightSpec
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

        // With AT_MOST or UNSPECIFIED specs the offered size is used as is, for example the whole
        // parent width for wrap_content.
        int with = getPaddingLeft() + getPaddingRight() + widthSpecSize;
        int height = getPaddingTop() + getPaddingBottom()
                + MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(with, height);
    }

    /**
     * Resolves which account the action applies to and then calls Button_Click. More than one
     * account opens a chooser whose choice runs the action. One account, or none, sets MG.Select_n
     * directly and runs the action at once.
     */
    @Override
    public void onClick(View v) {
        // split takes a regex, so the pipe is escaped; an empty ACCOUNT_name still yields one
        // empty element, so index 0 always exists.
        String[] ACCOUNT_name_l = ACCOUNT_name.split("\\|");
        if (ACCOUNT_name_l.length > 1) {
            // Labels come from the module template for this button ID; item position which is used
            // as an index into ACCOUNT_name_l, so both lists must line up.
            String[] type_name = Module_template.getModule_type_name(button_ID);
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    repair_Select_n(ACCOUNT_name_l[which]);
                    Button_Click(button_ID, Button_str);
                    dialog.dismiss();
                }
            };
            // Item 0 is pre-checked but nothing runs until an item is tapped; the Cancel button
            // only closes the dialog.
            AlertDialog dialog = new AlertDialog.Builder(Activity_Main.main_Activity).setTitle("请选择社保").
                    setSingleChoiceItems(type_name, 0, listener)
                    .setNegativeButton("取消",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            }).create();
            // Consuming Back and Menu means only an item tap or Cancel closes the chooser.
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                    if (keyCode == KeyEvent.KEYCODE_BACK)
                        return true;
                    if (keyCode == KeyEvent.KEYCODE_MENU)
                        return true;
                    return false;
                }
            });
            dialog.show();
        } else {
            // With no account name the first entry of csi_data is selected; Select_n_judge later
            // checks that index.
            if (ACCOUNT_name_l[0].length() < 1) {
                Activity_Main.MG.Select_n = 0;
            } else {
                repair_Select_n(ACCOUNT_name_l[0]);
            }
            Button_Click(button_ID, Button_str);
        }
    }

    /**
     * Linear search for the first csi_data entry with this account name; when none matches, index
     * 0 is chosen instead of leaving the old selection.
     */
    public void repair_Select_n(String account) {
        for (int i = 0; i < Activity_Main.MG.csi_data.size(); i++) {
            if (Activity_Main.MG.csi_data.get(i).ACCOUNT_name
                    .equals(account)) {
                Activity_Main.MG.Select_n = i;
                return;
            }
        }
        Activity_Main.MG.Select_n = 0;
    }


    /**
     * Entry point for every button action, also callable without a view. Order: debounce,
     * module-in-development gate, login gate, person-type gate, carrier-message gate, then either
     * the carrier chooser (IDs 2 and 11 to 15 over WIFI) or the dispatch in selectWifiDialog.
     */
    public static void Button_Click(int ID, String Button_str) {
        // Rejects a second tap on the same ID within 2000 ms, e.g. ID 9 at t=0 and again at t=1500
        // ms; the same tap at t=2100 ms passes.
        if (System.currentTimeMillis() - myButton_T_l < 2000 && id_T_l == ID) {
            MyLog.i("My_Button点击", "连续点击到按钮");
            Toast.makeText(Activity_Main.main_Activity, "请勿连续点击", Toast.LENGTH_SHORT).show();
            return;
        }
        // The timestamp is taken before the gates, so a tap that a later gate refuses still starts
        // a new 2-second window for that ID.
        myButton_T_l = System.currentTimeMillis();
        id_T_l = ID;

        // Unless all modules are enabled, IDs listed as strings in Modular_development only show a
        // coming-soon toast.
        if (!Activity_Main.MG.All_modules_b) {
            for (int i = 0; i < Activity_Main.MG.Modular_development.length; i++) {
                if (Activity_Main.MG.Modular_development[i].equals(ID + "")) {
                    Toast.makeText(Activity_Main.main_Activity, "开发中,敬请期待...",
                            Toast.LENGTH_SHORT).show();
                    return;
                }
            }
        }
        // Each gate shows its own message and returns false, so the chain stops at the first
        // failure.
        if (!Incumbency_Login(ID)) {
            return;
        }
        if (!Incumbency_judge(ID)) {
            return;
        }
        if (!Incumbency_phone(ID)) {
            return;
        }
        // These IDs depend on the carrier's server address; over WIFI the user picks a carrier in
        // type_wifi, which runs the action after the choice.
        switch (ID) {
            case 2:
            case 12:
            case 11:
            case 13:
            case 14:
            case 15:
                // The type name is compared to "WIFI" exactly; any other result, including mobile
                // data, skips the chooser.
                if (Activity_Main.main_Activity.MG.GetCurrentNetType(Activity_Main.main_Activity).equals("WIFI")) {
                    Toast.makeText(Activity_Main.main_Activity, "需要弹出选网络的弹框", Toast.LENGTH_SHORT).show();
                    type_wifi(ID, Button_str);
                    return;
                }
                break;
            default:
                break;
        }
        // Reached for all IDs outside 2 and 11 to 15, and for those IDs when not on WIFI.
        selectWifiDialog(ID, Button_str);
    }


    /**
     * The pending action survives the carrier dialog in static fields, so only one pending choice
     * exists; a second type_wifi call overwrites the first.
     */
    static int curButtonID;
    static String curButton_str;

    /**
     * Asks for a carrier, stores it in MG.NetworkType, refreshes the server address with SetIP_PPD
     * and then runs the stored action. Closing the dialog without choosing runs nothing.
     */
    public static void type_wifi(int ID, String Button_str) {
        curButtonID = ID;
        curButton_str = Button_str;
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Main.main_Activity);
        builder.setTitle("选择运营商");
// 设置一个下拉的列表选择项
        builder.setSingleChoiceItems(wifi_name, wifinum,
                new DialogInterface.OnClickListener() {
                    // Runs once per item tap: records the choice, updates the network settings,
                    // dispatches the pending action and closes the dialog.
                    public void onClick(DialogInterface dialog, int which) {


                        wifinum = which;
                        // Each branch assigns the chosen entry's own text, so MG.NetworkType
                        // always equals wifi_name[which].
                        switch (wifi_name[wifinum]) {
                            case "中国电信": {
                                Activity_Main.main_Activity.MG.NetworkType = "中国电信";
                            }
                            break;
                            case "中国联通": {
                                Activity_Main.main_Activity.MG.NetworkType = "中国联通";
                            }
                            break;
                            case "中国移动": {
                                Activity_Main.main_Activity.MG.NetworkType = "中国移动";
                            }
                            break;
                        }
                        // The address is refreshed before dispatch, because the actions read the
                        // server settings derived from NetworkType.
                        Activity_Main.main_Activity.MG.SetIP_PPD();
                        selectWifiDialog(curButtonID, curButton_str);
                        // Reset so the next chooser opens with nothing pre-checked.
                        wifinum = -1;
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The per-ID dispatcher. Most cases repeat the login check and call Select_n_judge before
     * touching csi_data.get(Select_n), then open a page, run a payment check with pay, or start
     * the face check through switch_Check. Unknown IDs show a toast.
     */
    private static void selectWifiDialog(int ID, String Button_str) {
        switch (ID) {
            // -88 and -33 are reserved IDs: -88 only logs and toasts, and -33 does nothing.
            case -88: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                Toast.makeText(Activity_Main.main_Activity, "示例吉祥物",
                        Toast.LENGTH_SHORT).show();
            }
            break;
            case -33:
                break;
            case -1: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                Activity_Main.main_Activity.A_switch(Activity_cs.class);
            }
            break;
            case 0: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);

                Toast.makeText(Activity_Main.main_Activity, "开发中,敬请期待...",
                        Toast.LENGTH_SHORT).show();

            }
            break;
            // ID 1 hands over to the main activity's update routine.
            case 1: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                Activity_Main.main_Activity.BDUpdate();
            }
            break;

            // ID 2 runs the periodic check. A check within the last 5 minutes (300000 ms since
            // Face_Activity.operations_l) only shows a notice. A server message in Check_msg is
            // shown instead of checking. Otherwise, with no carrier message, the status is
            // refreshed from the server and the flow continues in the callback.
            case 2: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);

                // On this path a missing login also opens the login page, not only the toast.
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户,请先登录", Toast.LENGTH_SHORT).show();
                    Activity_Main.main_Activity.A_switch(Login_Activity.class);
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }

                // Example: a check finished at t and a tap at t+4 minutes shows the notice; at t+6
                // minutes the flow goes on.
                if (System.currentTimeMillis() - Face_Activity.operations_l < 300000) {
                    new AlertDialog.Builder(Activity_Main.main_Activity)
                            .setMessage("您已核查成功,请等待下次通知...")
                            .setPositiveButton("确定",
                                    null)
                            .show();


                } else {
                    // Check_msg holds the last return_msg stored by get_user_state_Check; a
                    // non-empty value blocks the check and is shown in a dialog.
                    if (Activity_Main.main_Activity.MG.csi_data.get(Activity_Main.main_Activity.MG.Select_n).Check_msg.length() > 0) {
                        new AlertDialog.Builder(Activity_Main.main_Activity)
                                .setMessage(
                                        Activity_Main.main_Activity.MG.csi_data.get(Activity_Main.main_Activity.MG.Select_n).Check_msg)
                                .setPositiveButton(
                                        "确定",
                                        null)
                                .show();
                    } else {

                        if (Activity_Main.MG.get_CSI_data().IsCarrierMsg.length() > 0) {
                            Toast.makeText(Activity_Main.main_Activity, Activity_Main.MG.get_CSI_data().IsCarrierMsg, Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // The callback runs only when the server answered with usable data, after
                        // register and Check_msg have been refreshed for the current account.
                        get_user_state_Check(Activity_Main.main_Activity, new state_Check_adopt() {
                            @Override
                            public void adopt() {
                                // An unregistered person (register not 1) is offered remote
                                // registration; confirming still starts the check task after
                                // payment, with Land_ID 0 and Face_rw 2.
                                if (Activity_Main.MG.csi_data.get(Activity_Main.main_Activity.MG.Select_n).register != 1) {
                                    AlertDialog a = new AlertDialog.Builder(Activity_Main.main_Activity).setTitle(R.string.app_name)
                                            .setCancelable(false)
                                            .setMessage("人员未登记,是否进入远程登记")
                                            .setPositiveButton(
                                                    "确定",
                                                    new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface arg0, int arg1) {
                                                            // pay calls the callback with true at once when the
                                                            // module needs no payment; otherwise the payment
                                                            // page receives the callback.
                                                            pay("审核认证", new Activity_pay.Pay_adopt() {
                                                                @Override
                                                                public void adopt(boolean pay_adopt) {
                                                                    if (pay_adopt) {

                                                                        Face_Activity.Land_ID = 0;
                                                                        Face_rw = 2;
                                                                        switch_Check();

                                                                    }
                                                                }
                                                            });
                                                            return;
                                                        }
                                                    })
                                            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface arg0, int arg1) {
                                                    return;
                                                }
                                            })

                                            .create();// 创建

                                    a.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                                            if (keyCode == KeyEvent.KEYCODE_BACK)
                                                return true;
                                            if (keyCode == KeyEvent.KEYCODE_MENU)
                                                return true;
                                            return false;
                                        }
                                    });
                                    a.show();
                                } else {
                                    // remotelock 2 warns that automatic checks are exhausted, but
                                    // the user may still continue into the same payment and check
                                    // flow.
                                    if (Activity_Main.MG.remotelock == 2) {
                                        AlertDialog a = new AlertDialog.Builder(Activity_Main.main_Activity).setTitle(R.string.app_name)
                                                .setCancelable(false)
                                                .setMessage("自动审核次数过多,请在工作日内登录进行人工审核,是否继续?")
                                                .setPositiveButton(
                                                        "继续",
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface arg0, int arg1) {
                                                                pay("审核认证", new Activity_pay.Pay_adopt() {
                                                                    @Override
                                                                    public void adopt(boolean pay_adopt) {
                                                                        if (pay_adopt) {

                                                                            Face_Activity.Land_ID = 0;
                                                                            Face_rw = 2;
                                                                            switch_Check();

                                                                        }
                                                                    }
                                                                });
                                                                return;
                                                            }
                                                        })
                                                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface arg0, int arg1) {
                                                        return;
                                                    }
                                                })

                                                .create();// 创建

                                        a.setOnKeyListener(new DialogInterface.OnKeyListener() {
                                            @Override
                                            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                                                if (keyCode == KeyEvent.KEYCODE_BACK)
                                                    return true;
                                                if (keyCode == KeyEvent.KEYCODE_MENU)
                                                    return true;
                                                return false;
                                            }
                                        });
                                        a.show();
                                    } else {
                                        // Normal path: after payment, start the face check as task
                                        // 2 with landing ID 0.
                                        pay("审核认证", new Activity_pay.Pay_adopt() {
                                            @Override
                                            public void adopt(boolean pay_adopt) {
                                                if (pay_adopt) {

                                                    Face_Activity.Land_ID = 0;
                                                    Face_rw = 2;
                                                    switch_Check();

                                                }
                                            }
                                        });
                                    }
                                }

                            }
                        });
                    }
                }
            }
            break;
            case 3: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() > 0) {
                    Toast.makeText(Activity_Main.main_Activity, "已登录", Toast.LENGTH_SHORT).show();
                } else {
                    Activity_Main.main_Activity.A_switch(Login_Activity.class);
                }
            }
            break;
            // ID 4 logs out: clears the session through PPD_Cancel and then refreshes both parts
            // of the personal fragment so it stops showing the old user.
            case 4: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                MyLog.i("退出登录", "身份证号: " + Activity_Main.main_Activity.MG.get_Login_name());
                Activity_Main.main_Activity.MG.PPD_Cancel();
                Toast.makeText(Activity_Main.main_Activity, "退出成功", Toast.LENGTH_SHORT).show();
                Fragment_personal.type_update();
                Fragment_personal.personal_update();
            }
            break;
            // ID 5 deletes the log file through MyLog and reports success; no error is checked.
            case 5: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                MyLog.deleteFile();
                Toast.makeText(Activity_Main.main_Activity, "清理成功", Toast.LENGTH_SHORT).show();
            }
            break;
            // The static a_ID is set before switching, so the help page reads it when it starts.
            case 6: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                Activity_help.a_ID = 1;
                Activity_Main.main_Activity.A_switch(Activity_help.class);
            }
            break;
            // ID 7 shows the version name. The internal version code is added only in test mode
            // (get_cs()). Any failure while reading package info is shown as an error line in the
            // same dialog.
            case 7: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                String view_text = "";
                try {
                    String pkName = Activity_Main.main_Activity.getPackageName();
                    String versionName = Activity_Main.main_Activity.getPackageManager()
                            .getPackageInfo(pkName, 0).versionName;
                    int versionCode = Activity_Main.main_Activity.getPackageManager()
                            .getPackageInfo(pkName, 0).versionCode;
                    view_text = "版本号:" + versionName;
                    if (Activity_Main.MG.get_cs()) {
                        view_text += "\n内部版本号:" + versionCode;
                    }

                } catch (Exception e) {
                    Toast.makeText(Activity_Main.main_Activity, "获取版本号错误", Toast.LENGTH_SHORT).show();
                    view_text = "获取版本号错误";
                }
                new AlertDialog.Builder(Activity_Main.main_Activity)
                        .setTitle("关于我们")
                        .setMessage("示例软件工作室\nQQ:10000000\n\n" + view_text)
                        .setPositiveButton("确定", null)
                        .show();
            }
            break;

            // ID 9 opens the payment page directly with the button text as the module name and no
            // callback, so nothing follows a completed payment.
            case 9: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                pay_Jump(Button_str, null);
            }
            break;
            case 10: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                Activity_Main.main_Activity.A_switch(Activity_lookup_bill.class);
            }
            break;
            // ID 11, registration after payment: Face_rw 1, then the reader type decides the page.
            // The scj variant has priority over BR; with neither, the ID number is typed in and
            // Land_ID is 31.
            case 11: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }

                pay("工作人员登记", new Activity_pay.Pay_adopt() {
                    @Override
                    public void adopt(boolean pay_adopt) {
                        if (pay_adopt) {
                            Face_rw = 1;
                            // switch_garz is set on the target page's static before switching;
                            // value 2 is used here and in ID 14, value 1 in ID 15.
                            if (Activity_Main.MG.get_scj()) {
                                Activity_sfzrz_scj.switch_garz = 2;
                                Activity_Main.main_Activity.A_switch(Activity_sfzrz_scj.class);
                            } else {
                                if (Activity_Main.MG.get_BR()) {
                                    Activity_sfzrz_BR.switch_garz = 2;

                                    Activity_Main.main_Activity.A_switch(Activity_sfzrz_BR.class);
                                } else {
                                    Face_Activity.Land_ID = 31;
                                    input_sfzid();
                                }
                            }
                        }
                    }
                });
            }
            break;
            // ID 12, check after payment: Face_rw 2 and Land_ID 0, then the ID number comes from
            // the BR reader page or from the typed-in dialog.
            case 12: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }

                pay("工作人员审核", new Activity_pay.Pay_adopt() {
                    @Override
                    public void adopt(boolean pay_adopt) {
                        if (pay_adopt) {
                            Face_rw = 2;
                            if (Activity_Main.MG.get_BR()) {
                                Face_Activity.Land_ID = 0;
                                Activity_Main.main_Activity.A_switch(Activity_getsfz_BR.class);
                            } else {
                                Face_Activity.Land_ID = 0;
                                input_sfzid();
                            }
                        }
                    }
                });
            }
            break;
            // ID 13 refuses a person who is already registered (register 1), then after payment
            // starts the face check with switch_zzdj 1, Land_ID 32 and Face_rw 1.
            case 13: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                if (Activity_Main.MG.csi_data.get(Activity_Main.main_Activity.MG.Select_n).register == 1) {
                    new AlertDialog.Builder(Activity_Main.main_Activity)
                            .setMessage("人员已登记")
                            .setPositiveButton("确定", null)
                            .show();
                    return;
                }

                pay("公安验证身份", new Activity_pay.Pay_adopt() {
                    @Override
                    public void adopt(boolean pay_adopt) {
                        if (pay_adopt) {
                            Face_Activity.switch_zzdj = 1;
                            Face_Activity.Land_ID = 32;
                            Face_rw = 1;
                            switch_Check();
                        }
                    }
                });
            }
            break;
            // ID 14, self-registration: same 5-minute and already-registered guards as before.
            // After payment the next step depends on the account's verification flags: ID card
            // first, then the second flag, then the final step.
            case 14: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                if (System.currentTimeMillis() - Face_Activity.operations_l < 300000) {
                    new AlertDialog.Builder(Activity_Main.main_Activity)
                            .setMessage("您已核查成功,请等待下次通知...")
                            .setPositiveButton("确定", null)
                            .show();
                    return;
                }
                if (Activity_Main.MG.csi_data.get(Activity_Main.main_Activity.MG.Select_n).register == 1) {
                    new AlertDialog.Builder(Activity_Main.main_Activity)
                            .setMessage("人员已登记")
                            .setPositiveButton("确定", null)
                            .show();
                    return;
                }

                pay("自助登记", new Activity_pay.Pay_adopt() {
                    @Override
                    public void adopt(boolean pay_adopt) {
                        if (pay_adopt) {
                            // Without ID card verification (idcardverify not 1) the user goes to
                            // an ID card page with switch_zzdj 2; otherwise policeverify decides
                            // Land_ID 32 or 31 for the face check.
                            if (Activity_Main.MG.csi_data.get(Activity_Main.main_Activity.MG.Select_n).idcardverify != 1) {
                                Face_Activity.switch_zzdj = 2;
                                if (Activity_Main.MG.get_scj()) {
                                    Activity_sfzrz_scj.switch_garz = 2;
                                    Activity_Main.main_Activity.A_switch(Activity_sfzrz_scj.class);
                                } else {
                                    Activity_sfzrz.switch_garz = 2;
                                    Activity_Main.main_Activity.A_switch(Activity_sfzrz.class);
                                }
                            } else {
                                if (Activity_Main.MG.csi_data.get(Activity_Main.main_Activity.MG.Select_n).policeverify != 1) {
                                    Face_Activity.switch_zzdj = 2;
                                    Face_Activity.Land_ID = 32;
                                    Face_rw = 1;
                                    switch_Check();
                                } else {
                                    Face_Activity.Land_ID = 31;
                                    Face_rw = 1;
                                    switch_Check();
                                }
                            }
                        }
                    }
                });
            }
            break;
            // ID 15 refuses registered persons and, after payment, opens the ID card page with
            // switch_garz 1, choosing the scj, BR or plain variant as ID 11 does.
            case 15://身份证认证
            {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                if (Activity_Main.MG.csi_data.get(Activity_Main.main_Activity.MG.Select_n).register == 1) {
                    new AlertDialog.Builder(Activity_Main.main_Activity)
                            .setMessage("人员已登记")
                            .setPositiveButton("确定", null)
                            .show();
                    return;
                }
                pay("身份证认证", new Activity_pay.Pay_adopt() {
                    @Override
                    public void adopt(boolean pay_adopt) {
                        if (pay_adopt) {

                            if (Activity_Main.MG.get_scj()) {
                                Activity_sfzrz_scj.switch_garz = 1;
                                Activity_Main.main_Activity.A_switch(Activity_sfzrz_scj.class);
                            } else {
                                if (Activity_Main.MG.get_BR()) {
                                    Activity_sfzrz_BR.switch_garz = 1;
                                    Activity_Main.main_Activity.A_switch(Activity_sfzrz_BR.class);
                                } else {
                                    Activity_sfzrz.switch_garz = 1;
                                    Activity_Main.main_Activity.A_switch(Activity_sfzrz.class);
                                }
                            }
                        }
                    }
                });
            }
            break;
            // IDs 16, 20, 30, 32, 36 and 53 to 57 need only a login and a valid account before
            // opening their page.
            case 16: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }

                Activity_Main.main_Activity.A_switch(Activity_sfz_BR.class);
            }
            break;
            case 17: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                // Business_type is a static read by the pages of this group; IDs 17 and 18 both
                // use 1, while 61 to 63 use 1, 2 and 3 for the same page.
                Activity_sbkzzsl.Business_type = 1;
                Activity_Main.main_Activity.A_switch(JfdcbgActivity.class);
            }
            break;
            case 18: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                Activity_sbkzzsl.Business_type = 1;
                Activity_Main.main_Activity.A_switch(SfrzActivity.class);
            }
            break;
            case 20: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                Activity_Main.main_Activity.A_switch(Activity_GPS.class);
            }
            break;
            // ID 21, settings, is the only page here opened without any login check.
            case 21: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                Activity_Main.main_Activity.A_switch(Activity_Setting.class);
            }
            break;
            // IDs 22 to 26 are account pages that need a login but no selected social security
            // account.
            case 22: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                Activity_Main.main_Activity.A_switch(Activity_modify_Password.class);
            }
            break;
            case 23: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                Activity_Main.main_Activity.A_switch(Activity_modify_User_name.class);
            }
            break;
            case 24: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                Activity_Main.main_Activity.A_switch(Activity_modify_phone.class);
            }
            break;
            case 25: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                Activity_Main.main_Activity.A_switch(Activity_reset_password.class);
            }
            break;
            case 26: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }

                Activity_Main.main_Activity.A_switch(Activity_grzx.class);
            }
            break;
            case 30: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                Activity_Main.main_Activity.A_switch(Activity_lookup_check.class);
            }
            break;
            case 31: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                // IDs 31 and 33 open their page only after the named module passes pay; 52 and 51
                // reuse the same module names.
                pay("个人申请", new Activity_pay.Pay_adopt() {
                    @Override
                    public void adopt(boolean pay_adopt) {
                        if (pay_adopt) {

                            Activity_Main.main_Activity.A_switch(Activity_Apply.class);
                        }
                    }
                });
            }
            break;
            case 32: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                Activity_Main.main_Activity.A_switch(Activity_lookup_apply.class);
            }
            break;
            case 33: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                pay("养老金查询", new Activity_pay.Pay_adopt() {
                    @Override
                    public void adopt(boolean pay_adopt) {
                        if (pay_adopt) {
                            Activity_Main.main_Activity.A_switch(Activity_lookup_Salary.class);
                        }
                    }
                });
            }
            break;
            case 34: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:"
                        + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }

                // ID 34 hands its work to lw_TxtLog.web_sqyy instead of opening a page.
                lw_TxtLog lw_txtLog = new lw_TxtLog();
                lw_txtLog.web_sqyy();
            }
            break;
            // Same checks as the neighbouring cases, written without a brace block; break still
            // ends it.
            case 35:
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);

                if (Activity_Main.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }

                Activity_Main.main_Activity.A_switch(Activity_lookup_notice.class);
                break;
            case 36: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                Activity_Main.main_Activity.A_switch(Activity_lookup_account.class);
            }
            break;
            // IDs 40 and 41 also require Ptype "1" for the selected account, the same rule
            // Incumbency_judge applies to them earlier.
            case 40: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                if (!Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).Ptype
                        .equals("1")) {
                    new AlertDialog.Builder(Activity_Main.main_Activity)
                            .setMessage("社保未登记,无法使用本功能")
                            .setPositiveButton("确定", null)
                            .show();
                    return;
                }
                Activity_Main.main_Activity.A_switch(Activity_pay_gr.class);
            }
            break;

            case 41: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                if (!Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).Ptype
                        .equals("1")) {
                    new AlertDialog.Builder(Activity_Main.main_Activity)
                            .setMessage("社保未登记,无法使用本功能")
                            .setPositiveButton("确定", null)
                            .show();
                    return;
                }
                Activity_Main.main_Activity.A_switch(Activity_lookup_pay_gr.class);
            }
            break;
            case 51: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }

                // Uses the same module name as ID 33, so pay_module_b is asked about the same
                // module for both buttons.
                pay("养老金查询", new Activity_pay.Pay_adopt() {
                    @Override
                    public void adopt(boolean pay_adopt) {
                        if (pay_adopt) {
                            Activity_Main.main_Activity.A_switch(lw_SalaryActivity.class);
                        }
                    }
                });
            }
            break;
            case 52: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }

                pay("个人申请", new Activity_pay.Pay_adopt() {
                    @Override
                    public void adopt(boolean pay_adopt) {
                        if (pay_adopt) {

                            Activity_Main.main_Activity.A_switch(lw_PictureMainActivity2.class);
                        }
                    }
                });
            }
            break;
            case 53: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                Activity_Main.main_Activity.A_switch(lw_SmsReadActivity2.class);

            }
            break;
            case 54: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }

                Activity_Main.main_Activity.A_switch(lw_CheckRecordActivity2.class);
            }
            break;
            case 55: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }

                Activity_Main.main_Activity.A_switch(lw_ApplicationRecordActivity.class);
            }
            break;
            case 56: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                // ID 56 shows a progress overlay around log_upload and dismisses it with success
                // as soon as that call returns.
                lw_ZProgressHUD progress = lw_ZProgressHUD.getInstance(Activity_Main.main_Activity);
                progress.setMessage("正在上报,请稍后...");
                progress.show();
                lw_TxtLog lw_txtLog = new lw_TxtLog();
                lw_txtLog.log_upload();
                progress.dismissWithSuccess("请稍后..");
            }
            break;
            case 57: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);

                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }

                Activity_Main.main_Activity.A_switch(Activity_geren.class);
            }
            break;
            case 61: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                // The three IDs 61 to 63 share one page and differ only in the Business_type set
                // beforehand.
                Activity_sbkzzsl.Business_type = 1;

                Activity_Main.main_Activity.A_switch(Activity_sbkzzsl.class);
            }
            break;
            case 62: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                Activity_sbkzzsl.Business_type = 2;

                Activity_Main.main_Activity.A_switch(Activity_sbkzzsl.class);
            }
            break;
            case  63: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);
                if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
                    Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!Select_n_judge()) {
                    return;
                }
                Activity_sbkzzsl.Business_type = 3;

                Activity_Main.main_Activity.A_switch(Activity_sbkzzsl.class);
            }
            break;

            // IDs with no case, such as 8 or 19, only report that no event is bound.
            default: {
                MyLog.i("My_Button点击", "点击ID:" + ID + " 按钮名称:" + Button_str);
                Toast.makeText(Activity_Main.main_Activity, "此ID:(" + ID + ") 没有绑定事件", Toast.LENGTH_SHORT).show();
            }
            break;
        }
    }

    // 需要登录的功能,未登录时提示并拦截
    private static boolean Incumbency_Login(int ID) {
        // IDs in this list need a logged-in user (non-empty login name); every other ID passes
        // without a check.
        switch (ID) {
            case 2:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 40:
            case 41:
            case 61:
            case 62:
            case 63:
                break;
            default:
                return true;
        }
        // Only a toast is shown here; unlike some dispatch cases, the login page is not opened.
        if (Activity_Main.main_Activity.MG.get_Login_name().length() <= 0) {
            Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // 按社保人员类型判断功能是否可用
    private static boolean Incumbency_judge(int ID) {
        // Two mutually exclusive rules on the selected account's Ptype: IDs 2, 13 to 15 and 30 to
        // 33 are refused when Ptype is "1", and IDs 40 and 41 are refused unless it is "1". Reads
        // csi_data at Select_n, so that index must be valid when these IDs arrive.
        switch (ID) {
            case 2:
            case 13:
            case 14:
            case 15:
            case 30:
            case 31:
            case 32:
            case 33:
                break;
            // These two IDs return from inside the switch, so they never reach the opposite check
            // below.
            case 40:
            case 41:
                if (!Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).Ptype
                        .equals("1")) {
                    new AlertDialog.Builder(Activity_Main.main_Activity)
                            .setMessage("社保未登记,无法使用本功能")
                            .setPositiveButton("确定", null)
                            .show();
                    return false;
                }
                return true;
            default:
                return true;
        }
        // Reached only by the first ID group; Ptype "1" refuses these functions with a message
        // that retirement information is missing.
        if (Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).Ptype
                .equals("1")) {
            new AlertDialog.Builder(Activity_Main.main_Activity)
                    .setMessage("未登记退休信息,无法使用本功能")
                    .setPositiveButton("确定", null)
                    .show();
            return false;
        }
        return true;
    }

    // 有运营商提示信息时拦截相关功能
    private static boolean Incumbency_phone(int ID) {
        // For these IDs a non-empty carrier message from the current account blocks the action and
        // is shown as the toast text.
        switch (ID) {
            case 2:
            case 9:
            case 10:
            case 13:
            case 14:
            case 15:
            case 31:
            case 32:
            case 33:
            case 36:
            case 40:
            case 41:
            case 61:
            case 62:
                if (Activity_Main.MG.get_CSI_data().IsCarrierMsg.length() > 0) {
                    Toast.makeText(Activity_Main.main_Activity, Activity_Main.MG.get_CSI_data().IsCarrierMsg, Toast.LENGTH_SHORT).show();
                    return false;
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Checks that MG.Select_n points to an existing csi_data entry with a server address (IP_PPD).
     * When it does not, the index is set to -1, the user is told their social security is not in
     * the current city, and the city chooser opens.
     */
    private static boolean Select_n_judge() {
        // Example: with two entries, Select_n 2 is out of range and becomes -1; Select_n 1 with an
        // empty IP_PPD also becomes -1.
        if (Activity_Main.MG.Select_n >= 0) {
            if (Activity_Main.MG.Select_n >= Activity_Main.MG.csi_data.size()) {
                Activity_Main.MG.Select_n = -1;
            } else {
                if (Activity_Main.MG.csi_data.get(Activity_Main.MG.Select_n).IP_PPD.length() < 1) {
                    Activity_Main.MG.Select_n = -1;
                }
            }
        }
        // Any negative index, whether reset above or already negative, blocks the action.
        if (Activity_Main.MG.Select_n < 0) {
            Toast.makeText(Activity_Main.main_Activity, "您所在的社保不在当前城市", Toast.LENGTH_SHORT).show();
            Activity_Main.MG.open_city();
            return false;
        }
        return true;
    }

    /**
     * Asks for an ID card number in a dialog that stays open until the number passes validation; a
     * valid number is passed to switch_Check(String).
     */
    public static void input_sfzid() {
        final EditText et = new EditText(Activity_Main.main_Activity);  //设置输入最大长度
        // 18 characters is the length of a full ID card number; longer input is cut off while
        // typing.
        et.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
        // Only digits and a lowercase x are accepted; an uppercase X is rejected by the key
        // listener.
        et.setKeyListener(DigitsKeyListener.getInstance("0123456789x"));
        // The raw input type keeps a text keyboard, so the x can be typed while the digits filter
        // still applies.
        et.setRawInputType(InputType.TYPE_CLASS_TEXT);
        et.setSingleLine(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Main.main_Activity);
        builder.setMessage("请输入身份证号码").setView(et).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).create();
        // Back and Menu are consumed, and touching outside is disabled below, so only Cancel or a
        // valid number closes the dialog.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_BACK)
                    return true;
                if (keyCode == KeyEvent.KEYCODE_MENU)
                    return true;
                return false;
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        // show() must come first, because getButton returns the positive button only once the
        // dialog exists; replacing its listener stops the automatic dismiss so invalid input keeps
        // the dialog open.
        dialog.show();
        // 确定按钮自行处理点击,校验不通过时不关闭对话框
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside test mode IDCardValidate returns an error message, empty when the number
                // is valid. In test mode only an empty field is refused.
                String sfz = et.getText().toString();
                String result_ph = "";
                // A ParseException from validation shows a toast and keeps the dialog open, so no
                // number goes on unchecked.
                try {
                    if (!Activity_Main.MG.get_cs())
                        result_ph = Method_General.IDCardValidate(sfz);
                    else if (sfz.length() < 1) {
                        Toast.makeText(Activity_Main.main_Activity, "就算是测试,,,你也好歹写个啥呀", Toast.LENGTH_SHORT).show();
                        return;
                    }
                } catch (ParseException e) {
                    Toast.makeText(Activity_Main.main_Activity, "身份证验证出错,跳过验证", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (result_ph.length() > 0) {
                    Toast.makeText(Activity_Main.main_Activity, result_ph, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Validation passed (result_ph is empty), so the number goes to the server check
                // and the dialog closes.
                switch_Check(sfz);
                dialog.dismiss();
            }
        });

    }

    /**
     * Sends a typed ID number to the server check. On success it stores the number in
     * MG.input_phone_sfz and calls switch_Check(), which then takes its input_phone branch instead
     * of opening the camera.
     */
    public static void switch_Check(String sfz_id) {
        // Kept in a static because the server answer arrives later in the callback, which reads it
        // back from there.
        Face_Activity.Login_name_temporary = sfz_id;
        Toast.makeText(Activity_Main.main_Activity, "身份证号码:" + sfz_id, Toast.LENGTH_SHORT).show();

        // A non-empty text is an error or refusal to show; an empty text means the number passed.
        Login_Activity.Check_adopt checkAdopt = new Login_Activity.Check_adopt() {
            @Override
            public void c_adopt(String text, int result) {
                if (text.length() > 0) {
                    new AlertDialog.Builder(Activity_Main.main_Activity).setMessage(text)
                            .setPositiveButton("确定", null).show();
                    return;
                }
                Activity_Main.MG.input_phone_sfz = Face_Activity.Login_name_temporary;
                switch_Check();
            }
        };
        Login_Activity.get_user_state_Check(Activity_Main.main_Activity, sfz_id, checkAdopt);
    }

    /**
     * Starts the face check. A pending phone input (input_phone_sfz non-empty) goes to
     * MG.input_phone first. Otherwise, with a login, the camera permission is checked on API
     * levels above 22, and Face_Activity opens with the current Face_rw.
     */
    public static void switch_Check() {
        // After switch_Check(String) succeeds this field is non-empty, so that path always ends
        // here in input_phone.
        if (Activity_Main.MG.input_phone_sfz.length() > 0) {
            Activity_Main.MG.input_phone(Activity_Main.main_Activity);
            return;
        }
        // The progress overlay is shown before the login and permission checks; only the two
        // success paths and the no-login path dismiss it.
        lw_ZProgressHUD mlw_ZProgressHUD = lw_ZProgressHUD.getInstance(Activity_Main.main_Activity);
        mlw_ZProgressHUD.setMessage("正在配置");
        mlw_ZProgressHUD.show();
        if (Activity_Main.MG.get_Login_name().length() > 0) {
            // API levels above 22 use runtime permissions, so CAMERA must be granted before
            // Face_Activity opens; older levels grant it at install.
            if (Build.VERSION.SDK_INT > 22) {
                if (ContextCompat.checkSelfPermission(Activity_Main.main_Activity, Manifest.permission.CAMERA)
                        != PackageManager.PERMISSION_GRANTED)//检测权限
                {
                    Face_Activity.verifyPermissions_Camera(Activity_Main.main_Activity);
                } else {
                    mlw_ZProgressHUD.dismissWithSuccess("正在开启");
                    // Face_rw is copied into Face_Activity.rw just before the switch, so the face
                    // page sees the task chosen by the flow that called this method.
                    Face_Activity.rw = Face_rw;
                    Activity_Main.main_Activity.A_switch(Face_Activity.class);
                }
            } else {
                mlw_ZProgressHUD.dismissWithSuccess("正在开启");
                Face_Activity.rw = Face_rw;
                Activity_Main.main_Activity.A_switch(Face_Activity.class);
            }

        } else {
            // Without a login the user is sent to the login page and the overlay reports the
            // failure.
            Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
            Activity_Main.main_Activity.A_switch(Login_Activity.class);
            mlw_ZProgressHUD.dismissWithFailure("没有登录用户");
        }
    }


    /**
     * Asks the server for the current account's check status with a "verify_cycle" request. The
     * register value and Check_msg of the matching csi_data entry are updated, then checkAdopt
     * runs. Timeouts, non-200 codes and JSON errors show a dialog instead of calling it.
     */
    public static void get_user_state_Check(Activity activity, state_Check_adopt checkAdopt) {
        // The request carries the account name and the login ID number (ICCARD) as its data
        // fields.
        xml_utils jsonData = new xml_utils("verify_cycle", Activity_Main.MG.get_ACCOUNT_name());
        jsonData.no_add("ACCOUNT", Activity_Main.MG.get_ACCOUNT_name());
        jsonData.no_add("ICCARD", Activity_Main.MG.get_Login_name());
        // A TreeMap keeps the POST parameters sorted by key, so they are sent in a stable order.
        SortedMap<String, String> params = new TreeMap<String, String>();
        params.put("action", "interface");
        params.put("obname", "invoke");
        params.put("jsondata",jsonData.get_String()); //POST的数据
        String Service_port =Activity_Main.MG.get_type_two_Service_port();
        String URL = Service_port + "/api/Interfaces/Interface";

        // Utils_WebAPI delivers the body to the callback, or null, which is handled below as a
        // timeout.
        new Utils_WebAPI().WebAPI_Request(activity,URL, params, new Utils_WebAPI.Return_result() {
            @Override
            public void result(String returnvalue) {

                if (returnvalue != null) {
                    // A body that does not parse as BaseDto is wrapped as code 700 with the raw
                    // text as its message, so it ends in the failure dialog.
                    BaseDto dto = JsonUtils.GetObject(returnvalue, BaseDto.class);
                    if (null == dto) {
                        dto = new BaseDto();
                        dto.Code = 700;
                        dto.Msg = returnvalue;
                    }
                    if (dto.Code == 200) {//如果Code==200说明执行成功，下面的dto.Data需要根据类型转换成相应的类型
                        try {
                            String dataString = JsonUtils.ToJSon(dto.Data);
                            // Serialised data shorter than 10 characters, such as "[]" or "null",
                            // counts as no data; the method returns without calling checkAdopt.
                            if (dataString == null || dataString == "null" || dataString.length() < 10) {
                                return;
                            }

                            JSONArray array=new JSONArray(dataString);


                            int datalength = array.length();
                            if (datalength > 0) {
                                // Each element updates the same entry, the current account's, so
                                // with several elements the last one's values remain.
                                for (int a = 0; a <datalength; a++) {
                                    JSONObject json_t = array.getJSONObject(a);
                                    String ACCOUNT_temp = Activity_Main.MG.get_ACCOUNT_name();
                                    int Select_ret = -1;
                                    // Finds the csi_data entry of the current account by name;
                                    // without one the method returns and checkAdopt is not called.
                                    for (int b = 0; b < Activity_Main.MG.csi_data.size(); b++) {
                                        if (Activity_Main.MG.csi_data.get(b).ACCOUNT_name
                                                .equals(ACCOUNT_temp)) {
                                            Select_ret = b;
                                            break;
                                        }
                                    }
                                    if (Select_ret == -1) {
                                        return;
                                    }

                                    // return_value may come as a decimal string; removing ".0"
                                    // turns "1.0" into "1", which parses to register 1.
                                    Activity_Main.MG.csi_data.get(Select_ret).register = Integer.parseInt(json_t.optString("return_value").replace(".0", ""));
                                    Activity_Main.MG.csi_data.get(Select_ret).Check_msg = json_t.optString("return_msg");

                                    MyLog.i("查询人员核查状态", "核查状态:" + Activity_Main.MG.csi_data.get(Select_ret).Check_msg +
                                            " 登记状态:" + Activity_Main.MG.csi_data.get(Select_ret).register);
                                }
                            }
                            // Called after a successful parse even when the array was empty, in
                            // which case no entry was updated.
                            if (checkAdopt != null)
                                checkAdopt.adopt();

                        } catch (JSONException e) {
                            MyLog.i("查询人员核查状态", "查询人员核查状态失败,解析JSON失败,错误:" + e.getMessage());
                            new AlertDialog.Builder(Activity_Main.main_Activity)
                                    .setTitle("查询人员核查状态失败,解析JSON失败")
                                    .setMessage(dto.Msg)
                                    .setPositiveButton("确定", null)
                                    .show();
                        }
                    } else {
                        // Any code other than 200 shows the server message in a dialog.
                        MyLog.i("查询人员核查状态", "查询人员核查状态失败,Code:" + dto.Code
                                + "错误内容:" + dto.Msg);
                        new AlertDialog.Builder(Activity_Main.main_Activity)
                                .setTitle("查询人员核查状态失败")
                                .setMessage(dto.Msg)
                                .setPositiveButton("确定", null)
                                .show();
                    }
                } else {
                    // A null body is reported as a connection timeout.
                    MyLog.i("连接超时", "连接超时.");

                    new AlertDialog.Builder(Activity_Main.main_Activity)
                            .setTitle("查询人员核查状态失败")
                            .setMessage("连接超时,稍后再试")
                            .setPositiveButton("确定", null)
                            .show();
                }
            }
        });
        }

    /**
     * Callback for get_user_state_Check, invoked only after the server answered with usable data.
     */
    public interface state_Check_adopt {
        void adopt();
    }

    /**
     * Scales by the given factors around the top-left corner with filtering on; factors of exactly
     * 1 and 1 return the same object instead of a copy.
     */
    public static Bitmap bmp_sf(Bitmap mbmp, float mWidth, float mHeight) {
        // Example: factors 2 and 2 turn a 50x40 bitmap into 100x80, while 1 and 1 return mbmp
        // itself.
        if (mWidth == 1 && mHeight == 1) {
            return mbmp;
        }
        //get the matrix of the bitmap
        Matrix m = new Matrix();
        //set zoon scale
        m.postScale(mWidth, mHeight);
        //make a zoon  Bitmap with matrix
        Bitmap bitmap = mbmp;
        // Bitmap.createBitmap with a scale Matrix and filter true resamples smoothly; the source
        // bitmap is left as it was.
        Bitmap aa = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), m, true);
        return aa;

    }
    //同上一个函数,按目标宽高求出缩放比例
    public static Bitmap bmp_sf(Bitmap mbmp, int mWidth, int mHeight) {
        // Turns target pixel sizes into per-axis factors, e.g. 50x40 to 100x60 gives 2.0 and 1.5,
        // so the aspect ratio may change.
        float mWidth_l = (float) mWidth / mbmp.getWidth();
        float mHeight_l = (float) mHeight / mbmp.getHeight();
        // A target equal to the current size returns the original object unscaled.
        if (mWidth_l == 1 && mHeight_l == 1) {
            return mbmp;
        }
        //get the matrix of the bitmap
        Matrix m = new Matrix();
        //set zoon scale
        m.postScale(mWidth_l, mHeight_l);
        //make a zoon  Bitmap with matrix
        Bitmap bitmap = mbmp;
        Bitmap aa = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), m, true);
        return aa;

    }


    /**
     * Runs a paid module. Without a login the user is sent to the login page and nothing else
     * happens. If pay_module_b reports that payment is needed, the payment page opens with the
     * callback. Otherwise adopt(true) runs at once, before pay returns.
     */
    public static void pay(String module_name, Activity_pay.Pay_adopt adopt) {

        MyLog.i("支付", "module_name:" + module_name);

        if (Activity_Main.MG.get_Login_name().length() <= 0) {
            Toast.makeText(Activity_Main.main_Activity, "没有登录用户", Toast.LENGTH_SHORT).show();
            Activity_Main.main_Activity.A_switch(Login_Activity.class);
            return;
        }
        // pay_module_b is asked by module name, so buttons that pass the same name share its
        // answer.
        if (Activity_Main.MG.get_CSI_data().pay_module_b(module_name)) {
            pay_Jump(module_name, adopt);
            Toast.makeText(Activity_Main.main_Activity, "人员没有支付", Toast.LENGTH_SHORT).show();
        } else {
            // No payment is needed, so the caller's continuation runs synchronously with true.
            adopt.adopt(true);
        }
    }


    /**
     * Hands the module name and callback to Activity_pay through statics and opens it. Only one
     * pending payment is kept, and adopt may be null, as with ID 9.
     */
    public static void pay_Jump(String module_name, Activity_pay.Pay_adopt adopt) {
        Activity_pay.pay_module_name = module_name;
        Activity_pay.pay_adopt = adopt;
        Activity_Main.main_Activity.A_switch(Activity_pay.class);
    }

    /**
     * Looks up a button image by name: first a downloaded jpg in the image folder under the XML
     * path and the encoded service port, then a mipmap resource with the same name in the app
     * package.
     */
    public static Bitmap getButtonImage(String imageName) {
        // The folder name comes from StringEncryptionUtils.JM applied to the service port, so
        // images are kept per server.
        String pathImage = FileUtils.getXmlPath(Activity_Main.main_Activity)
                + StringEncryptionUtils.JM(Activity_Main.MG.get_type_two_Service_port()) + "image" + "/";
        Bitmap bitmap = ImageUtils.getImageBitmap(pathImage + imageName + ".jpg");
        // When no file was found, the packaged mipmap resource of the same name is tried; set_bmp
        // ignores a null result, so a missing image leaves the button without a bitmap.
        if (bitmap == null) {
            Resources rs = Activity_Main.main_Activity.getResources();
            // getIdentifier searches only the mipmap type in package com.daldevik.ycsfrz, so names
            // must match those resources exactly.
            int id = rs.getIdentifier(imageName, "mipmap", "com.daldevik.ycsfrz");
            bitmap = BitmapFactory.decodeResource(Activity_Main.main_Activity.getResources(), id);
        }
        return bitmap;
    }


}
