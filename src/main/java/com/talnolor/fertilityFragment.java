package com.talnolor;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Fertility diagram tab. The range and bitmap are static, so they carry over when the fragment is
 * rebuilt. A start or end kept from before is reused only if it is positive. Otherwise start is
 * the earlier of the two CD values, and end is the later of BD plus the maximum age for each
 * parent.
 */
public class fertilityFragment extends Fragment {
	Context fragmentContext;								// текущий контеккст
	protected static Bitmap bitmap = null;					// для графики фиксируемого параметра
	private static ImageView imView;						// экземпляр класса ImageView для Передвижения по и скейлинг диаграммы
	private static double start = 0;						// начальная дата
	private static double end = 0;							// конечная дата
	public static double [][] diaMotherAge = null;			// массив для графика матери
	public static double [][] diaFatherAge = null;			// массив для графика отца
	private static TextView tvTitle;
	private static ViewTreeObserver viewObserver = null;	// для расчета размеров сразу после создания

	// При запуске фрагмента
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fertility, container, false);
		// Without a container, the view is returned without any setup, titles or diagram.
		if (container == null) {
			return view;
		}
 		fragmentContext = container.getContext();
 		// Mode 7 matches the type passed to every makeGraphics call in this class.
 		TalnoLor.modeGraphics = TalnoLor.iMode_fertility;
		
 		// выводим обозначения на закладке календаря
		TextView tvDate = (TextView)view.findViewById(R.id.selectedDate);
		calendarFragment.setDateTitle(fragmentContext, tvDate);
 		
		tvTitle = (TextView)view.findViewById(R.id.title_diagram);
		if (tvTitle != null) {
			if (TalnoLor.iMotherOnly == TalnoLor.modeParent) {
				tvTitle.setText(fragmentContext.getString(R.string.title_fertility_mother));
			}else if (TalnoLor.iFatherOnly == TalnoLor.modeParent) {
				tvTitle.setText(fragmentContext.getString(R.string.title_fertility_father));
			}else {
				tvTitle.setText(fragmentContext.getString(R.string.title_fertility));
			}
		}

		// если начальная дата графика не определена, готовим ее 
		start = 0.0 < start ? start : 
			(0.0 < settingsFragment.fatherCD ? 
					(0.0 <   settingsFragment.motherCD ? 
							Math.min(settingsFragment.motherCD, settingsFragment.fatherCD) : 
								settingsFragment.fatherCD) : 
									settingsFragment.motherCD);
		// если конечная дата графика не определена, готовим ее 
		end = 0.0 < end ? end : 
			(0.0 < settingsFragment.fatherCD ?
					(0.0 <   settingsFragment.motherCD ? 
							Math.max(settingsFragment.motherBD+TalnoLor.maxMotherAge,settingsFragment.fatherBD+TalnoLor.maxFatherAge) : 
								settingsFragment.fatherBD+TalnoLor.maxFatherAge) : 
									settingsFragment.motherBD+TalnoLor.maxMotherAge);

		// Получаем доступ к View-элементу, где будет выведена картинка
		imView = (ImageView) view.findViewById(R.id.diagram);
		
		// назначаем слушатель касаний для View-элемента
		imView.setOnTouchListener(new OnImageTouchListener(fragmentContext));

		// назначаем ViewTreeObserver
		viewObserver = imView.getViewTreeObserver();
		// проверяем: "живой" ли объект ViewTreeObserver 
		if (viewObserver.isAlive()) {
			// добавляем OnGlobalLayoutListener - будет вызываться при изменени размеров View-элемента
			viewObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				// Removes itself on the first layout, so the bitmap is built once, after the
				// ImageView has its size.
				@SuppressLint("NewApi")
				@SuppressWarnings("deprecation")
				@Override
				public void onGlobalLayout() {
					if (null == this)return;
					// убираем Listener (нам он больше не нужен)
					ViewTreeObserver observer = imView.getViewTreeObserver();
					// в зависимости от версии API - пользуемся старыми или новыми методами
					if (16 <= dialogs.getAPIVersion()) 
						observer.removeOnGlobalLayoutListener(this);
					else 
						observer.removeGlobalOnLayoutListener(this);	
					// конструируем и выводим Bitmap
					compGraphics(fragmentContext);
				}			 
			});
		}  else
			// если не удалось получить ViewTreeObserver - конструируем и выводим Bitmap
			compGraphics(fragmentContext);

		return view;
	}
	 
	// - - - - - - - завершение - - - - - - - - - - - - - - - - - - - - - - 
	@Override
	protected void finalize() throws Throwable {
		System.gc();
		super.finalize();
	}

	// получить и вывести диаграмму, указав в соответствии с моментом начала эпохи и ее максимальной продолжительностью.
	@SuppressLint({ "NewApi", "HandlerLeak" })
	private static void compGraphics(final Context context) {
		// A zero start or end means the dates are not set. Nothing is drawn and no spinner is
		// added.
		if ((0.0 == start) || 0.0 == end) return;
		// получаем View нашего Spinner'а
		final View spinnerView = View.inflate(context, R.layout.spinner, null);
		// присоединяем его к главной раскладке (в неё встроен ImageView)
		final ViewGroup vg = (ViewGroup) imView.getParent(); 
		// Returns before adding the spinner if the ImageView has no parent.
		if (null == vg) return;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		// The spinner sits top-right over the diagram until the handler removes it.
		vg.addView(spinnerView, params);
		// обработчик для связи созданного потока с окном и его рисованием
		@SuppressLint("HandlerLeak")
		final Handler handler = new Handler() {
	        // The Handler is bound to the thread that called compGraphics, so view changes here
	        // run on that thread and not on the worker.
	        public void handleMessage(Message msg) {
	        	// убираем спинер из раскладки
	        	if (null != vg) vg.removeView(spinnerView);
	        	
	        	// выводим bitmap в ImageView
	        	if (null != bitmap) 
	        		imView.setImageBitmap(bitmap);
	        	super.handleMessage(msg);
	        }
		};
		// The bitmap is built off the calling thread after a pause. An interrupted sleep is
		// ignored and building goes on.
		new Thread() {
	        public void run() {
	            try {
	                // пауза перед построением
	                sleep(TalnoLor.timeToSleep);
	            } catch (Exception e) {
				} 
	        	// готовим Bitmap  
	        	// выводим Bitmap через обработчик
	    		bitmap = TabsPager.makeGraphics(context, start ,end,TalnoLor.iMode_fertility);
	            // Sent only after the static bitmap is assigned, because the handler reads it from
	            // there.
	            handler.sendEmptyMessage(0);
	        }
	    }.start();
	}

	// получить значение фактора снижения  за выбранным критерием значение
	public static double getReduceFactorValue(double dCenterPoint, double arrDiagram[][]){
		// A missing array gives the neutral value 100.
		if (null == arrDiagram) return 100.0; 
		// Row 0 holds ascending dates. The result is row 1 at the last i where row0[i] <= point <
		// row0[i+1], and the last column covers everything after it. Example: row0 {10,20,30},
		// row1 {a,b,c}: 25 gives b, 35 gives c, 5 gives 100.
		for (int i = 0; i < arrDiagram[0].length; i++) {
			if (dCenterPoint < arrDiagram[0][i])continue;
			if (i != arrDiagram[0].length-1 && arrDiagram[0][i+1] <= dCenterPoint) continue;
			return arrDiagram[1][i];
		}
		return 100.0;
	}
	
	// Получить на выбранный временной диапазон набор точек для возрастной коррекция для графика Прс
	// context - текущий контекст, полученный при создании диаграммы
	// start - левая граница временного периода, по которому строится диаграмма
	// finish - конечная дата временного периода, по которому строится диаграмма
	// quantityPoints - количество аппроксимационных точек
    // gender - пол с учетом коэффициента
	public static double[][] getDiagramAge(Context context, double start, double finish, int quantityPoints,int gender){
		// Row 0 is the date, row 1 the value, row 2 the gender.
		double[][] dia = new double[3][quantityPoints];
		double pass = (finish - start)/ (double)quantityPoints;
		// The step is never under 1. Example: a span of 50 with 100 points gives step 1 and fills
		// 50 columns. The other columns stay zero.
		if (1.0 > pass) { pass = 1.0; quantityPoints = (int) (finish - start); }
		double cur = start;
		// For the father, values come from getPrsFatherAge and then pass through smoothExp.
		if (TalnoLor.boy == gender){
			// для отца
			for (int i = 0; i < quantityPoints; i++) {
				dia[0][i] =cur;
				dia[1][i] = getPrsFatherAge(cur);
				dia[2][i] = gender;
				cur += pass;
			};
			return TalnoLor.smoothExp(dia, gender);
		}
		// таблица поправки на возраст матери относительно Prs
		// по ней строится график по числу точек quantityPoints
		double[] matrixPrs = {
				0,44,68,80,94,96,86,78,73,68,62,54,46,38,28,19,7,2,1,0
		};
		// Table nodes are 2.5 years apart. Node i = BD + minMotherAge + i*2.5 years, so 20 nodes
		// span 47.5 years.
		double[] matrixAge = new double[matrixPrs.length];
		double BD = settingsFragment.motherBD;
		double passAge = 2.5*TalnoLor.yearLong;
		double minAge = TalnoLor.minMotherAge - passAge;
		int nodeAfterStart = -1;
		for (int i = 0; i < matrixAge.length; i++) {
			matrixAge[i] = BD + minAge + (i+1)*passAge;
			// Finds the node interval holding the start. cur moves back to the node before it, or
			// to node 0, and nodeAfterStart is the first node after it. A start beyond the last node leaves nodeAfterStart
			// at -1, which then becomes 0.
			if (cur < matrixAge[i] && (i == 0  || cur >= matrixAge[i-1])) {
				cur = matrixAge[Math.max(0, i-1)];
				nodeAfterStart = i;
			}
		}
		if (0 > nodeAfterStart) nodeAfterStart = 0;
		// When the point count equals the table size, the table is copied from nodeAfterStart on, and only
		// columns before nodeAfterStart are computed below.
		if (quantityPoints == matrixAge.length){
			for (int i = nodeAfterStart; i < matrixAge.length; i++) {
				dia[0][i] = matrixAge[i];
				dia[1][i] = matrixPrs[i];
				dia[2][i] = gender;
			}
			quantityPoints = nodeAfterStart; // если диапазоны совпали, то заполняем до уровня nodeAfterStart
		}
		double diff,value;
		for (int i = 0; i < quantityPoints; i++) {
			dia[0][i] = cur;
			for (int j = 0; j < matrixPrs.length; j++) {
				// Skips nodes whose interval [node j, node j+1) does not hold cur. The last node
				// is open-ended.
				if (cur < matrixAge[j] || (j != matrixAge.length-1 && cur >= matrixAge[j+1]))continue;
				diff =(j == matrixPrs.length-1) ? 0 : matrixPrs[j+1]-matrixPrs[j];
				// Equal neighbouring entries and the last node give 0. Columns that match no node
				// keep 0.
				if (0.0 == diff) dia[1][i] = 0;
				else dia[1][i] = matrixPrs[j] + diff * (cur - matrixAge[j]) / passAge; 
				break;
			}
			dia[2][i] = gender;
			cur += pass;
		}
		for (int i = 2; i < dia[1].length-2; i++) {
			value = 0.0; for (int j = i-2; j <= i+2; j++) { value += dia[1][j]; }
			dia[1][i] = value / 5.0;
		}
		
		return dia;
	}
	
	// рассчитать значение Прс по значеню даты на графике диаграммы
	public static double getPrsFatherAge(double dCenterPoint){
		// Years past age 25. Below 25 the value loses 3 per year, above it loses 1 per year, with
		// a floor of 0. Ages 20 and 40 both give 85, and age 25 gives 100.
		double	valuePrs = (dCenterPoint-settingsFragment.fatherBD)/ TalnoLor.yearLong - 25.0;
		if (0.0 > valuePrs) {
			valuePrs = 100.0 - 3.0 *  (-1.0*valuePrs);
		}else {
			valuePrs = 100.0 - valuePrs;
		}
		return  Math.max(0.0, valuePrs);
	}

	// слушатель касаний изображения в нашем элементе ImageView
	public static class OnImageTouchListener implements View.OnTouchListener {
		PointF startPoint = new PointF();		// точка для хранения координат
		PointF midPoint = new PointF();
		Context imageContext = null;
		int click_maximal_time = 200;    
		int click_maximal_distance = 15;
		private long timePress = -1; 
		float oldDist = 1f;
		int mode = NONE;
		static final int NONE = 0;//    Обычное состояние
		static final int DRAG = 1;//    Перетаскивание
		static final int ZOOM = 2;//    Маштаб

	    public OnImageTouchListener(Context context){
	    	imageContext = context;
		}
	    
	    // Событие касания изображения
	    @SuppressLint("ClickableViewAccessibility")
		@Override
	    public boolean onTouch(View v, MotionEvent event) { 
	    	// The period is taken before this event changes start or end.
	    	double period = end - start;
		    // ACTION_MASK strips the pointer index, so second-finger down and up events match
		    // these cases.
		    switch (event.getAction() & MotionEvent.ACTION_MASK) {
	            case MotionEvent.ACTION_DOWN:
	                startPoint.set(event.getX(), event.getY());	// точка для хранения координат
	                mode = DRAG;
		            timePress = System.currentTimeMillis();
	    			return true;
	            case MotionEvent.ACTION_POINTER_DOWN:
	    			// spacing needs two pointers. On an exception oldDist keeps its last value.
	    			// Zoom starts only if the fingers are more than 10 px apart.
	    			try { oldDist = spacing(event);	} catch (Exception e) {}
	    			if (oldDist > 10f) {
	    				midPoint(midPoint, event);
	    				mode = ZOOM;
	    			}
	    			return true;
	            case MotionEvent.ACTION_POINTER_UP:
		            mode = NONE;
	    			return true;
	            case MotionEvent.ACTION_UP:
	    			float x = event.getX();
	    	    	float y = event.getY();
		            long pressDuration = System.currentTimeMillis() - timePress;
		            // A press shorter than 200 ms counts as a tap. The press x becomes the
		            // reference point, needDate is reset and the diagram is redrawn.
		            if(pressDuration < click_maximal_time && click_maximal_distance > TabsPager.distance(imageContext,startPoint.x,startPoint.y,x,y)) {
		            	TalnoLor.reper = startPoint.x;
			            TalnoLor.needDate = 0;
				        try {((ImageView)v).setImageBitmap(TabsPager.makeGraphics(imageContext, start,end,TalnoLor.iMode_fertility));} catch (Throwable e) { }
		            }
		            mode = NONE;
		            return true;
            	case MotionEvent.ACTION_MOVE:
	                if (mode == DRAG) {
	                    TalnoLor.reper = 0;
		            	// The shift is period*delta/(10*width). Example: width 1000, drag 100
		            	// right, period 1000 gives a shift of 10, and dragging right moves the
		            	// range earlier.
		            	float delta = event.getX()-startPoint.x;
		            	if (0 == delta) return true;
		            	float proportion = imView.getWidth() / delta;
		            	double partOfPeriod = period / (10f * proportion);
		            	start -= partOfPeriod;
		            	end -= partOfPeriod;
	    	        	checkingStartEnd();
		            	try {((ImageView)v).setImageBitmap(TabsPager.makeGraphics(imageContext, start,end,TalnoLor.iMode_fertility));} catch (Throwable e) { }
		            	return true;
	                }
	    			if (mode == ZOOM) {
	    			    float newDist = 0;
		                try { newDist = spacing(event); } catch (Exception e) {}
		                // Zero distances and fingers 10 px or closer leave the range unchanged.
		                if (0 == newDist || 0 == oldDist ||  10f >= newDist) return true;
		                float scale = newDist / oldDist; // setting the scaling of the
	                                                     // matrix...if scale > 1 means
	                                                     // zoom in...if scale < 1 means
	                                                     // zoom  out
		            	double partOfPeriod = period / (10f * scale);
		            	// If today is inside the range, the new range is centred on today and the
		            	// period shrinks or grows by twice the step. Otherwise each edge moves by
		            	// the step.
		            	if (start <= calendarFragment.currentDate && end >= calendarFragment.currentDate) {
		      	          	double newPeriod = period;
		      	          	if(newDist > oldDist) newPeriod -= 2.0*partOfPeriod; else newPeriod += 2.0*partOfPeriod;
		      	          	start = calendarFragment.currentDate - newPeriod/2.0;
		      	          	end =  calendarFragment.currentDate + newPeriod/2.0;
		      	        }else if(newDist > oldDist) {
		    				start += partOfPeriod; end -= partOfPeriod;
		    			}else {
		    				start -= partOfPeriod; end += partOfPeriod;
		    			}
		            	checkingStartEnd();
		            	try {((ImageView)v).setImageBitmap(TabsPager.makeGraphics(imageContext, start,end,TalnoLor.iMode_fertility));} catch (Throwable e) { }
		            	return true;
		            }
    			return true;
	        }
	        return true;
	    }
	    // Определение расстояния между двумя точками, нажатие на экран
	   private float spacing(MotionEvent event) {
		   float x = event.getX(0) - event.getX(1);
		   float y = event.getY(0) - event.getY(1);
		   return (float)Math.sqrt(x * x + y * y);
	   }

	   // Определение "центра" между двумя точками, нажатие на экран
	   private void midPoint(PointF point, MotionEvent event) {
		   float x = event.getX(0) + event.getX(1);
		   float y = event.getY(0) + event.getY(1);
		   point.set(x / 2, y / 2);
	   }

	   // проверка на границы графика на предмет старта и финиша
	   private void checkingStartEnd(){
			// The upper bound is the earlier of each parent's BD plus maximum age. Without a
			// mother BD it starts from the current end.
			double maxBorder = 0.0 < settingsFragment.motherBD ? settingsFragment.motherBD + TalnoLor.maxMotherAge : end;
			if (0.0 < settingsFragment.fatherBD && maxBorder > settingsFragment.fatherBD + TalnoLor.maxFatherAge)maxBorder = settingsFragment.fatherBD + TalnoLor.maxFatherAge;
			if (end > maxBorder) end = maxBorder; 
			
			// The lower bound is the later of the two CD values.
			double minBorder = 0.0 < settingsFragment.motherCD ? settingsFragment.motherCD : start;
			if (minBorder < settingsFragment.fatherCD) minBorder = settingsFragment.fatherCD;
			if (start < minBorder) start = minBorder;

			// Keeps the range at least 10 wide when there is room. If neither direction fits, it
			// stays narrower.
			if (start > end - 10.0) {
				if (end - 10.0 > minBorder) {
					 start = end - 10.0;
				}else if (start + 10.0 < maxBorder){
					 end = start + 10.0;
				}
			}
	   }
	}
}
