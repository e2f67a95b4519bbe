package com.epson.pulsenseview.constant;

/**
 * Activity trend codes of a measuring slot, as the strings stored in the pulse records.
 * PHYSICAL_STRESS carries the highest code.
 */
public enum ActivityTrend {
	DEEP_SLEEP("0"),		//深い睡眠
	RELAXING("1"),			//リラックス
	MENTAL_STRESS("2"),		//精神的ストレス
	ACT_PLUS("3"),			//活動
	PHYSICAL_STRESS("4");	//身体的ストレス

	private final String value;

	ActivityTrend(String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
