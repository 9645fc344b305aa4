package com.talnolor;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.text.method.ArrowKeyMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

/**
 * Shows the text passed in the "text" extra in a scrollable field, with an exit button only when
 * the "button" extra is true.
 */
public class exView extends Activity {
	private static TextView tvManual = null;				// Поле вывода текста
	private ImageButton buttonExit = null;					// Кнопка выхода
	private String strAdditional = null;					// выводимый текст
	protected int idImage = 100;							// идентификатор изображения
	protected int idText = 1000;							// идентификатор текста
	public static long start =0;							// Начальная дата графика
	public static long end = 0;								// Конечная дата графика

	// При создании окна
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//Устанавливаем шаблон разметки
		this.requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.ask);
		
		// Получение входных параметров при вызове окна
		Bundle extras = getIntent().getExtras();
		// With no extras at all, the text becomes an empty string, so the field is still shown. It
		// is hidden only when extras exist but hold no "text" key.
		if (extras != null) {	//проверка на существование конкретных данных
			//если передан текст, запоминаем его
			if (extras.containsKey("text")) {
				strAdditional = extras.getString("text");
			}

			//создаем экземпляр кнопки Выйти
			if (extras.containsKey("button") && extras.getBoolean("button")) {
				// The exit button is looked up and wired only in this branch. In all other cases
				// buttonExit stays null.
				buttonExit = (ImageButton)findViewById(R.id.buttonExit);
				buttonExit.setVisibility(View.VISIBLE);
				
				//Обработчик нажатия кнопки
				buttonExit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					};
				});
			}
		}else {
			strAdditional = "";
		}
		
		// Создание экземпляра поля вывода текста
		tvManual = (TextView)findViewById(R.id.manual);
		if (strAdditional !=  null) {
			tvManual.setVisibility(View.VISIBLE);
			// Обработка прокрутки
			tvManual.setMovementMethod(ArrowKeyMovementMethod.getInstance());
			// Установка фона для текста
			tvManual.setBackgroundResource(R.drawable.text_space);
			// Вывод текста
			tvManual.setText(strAdditional);
		}else {
			tvManual.setVisibility(View.GONE);
		}
	}
	
	// Освобождение памяти
	@Override
	public void finish(){
		// Requests garbage collection before the activity closes.
		System.gc();
		super.finish();
	}
}
