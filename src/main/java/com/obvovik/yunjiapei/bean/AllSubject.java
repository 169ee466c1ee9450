/*
 * Holds three LearnSubject references, kemu_1 to kemu_3, each stored and returned as given and
 * null until set; LearnSubject is Serializable too, so the whole group can be serialized together.
 */
package com.obvovik.yunjiapei.bean;

import java.io.Serializable;

public class AllSubject implements Serializable{
	LearnSubject kemu_1;
	LearnSubject kemu_2;
	LearnSubject kemu_3;

	public LearnSubject getKemu_1() {
		return kemu_1;
	}

	public void setKemu_1(LearnSubject kemu_1) {
		this.kemu_1 = kemu_1;
	}

	public LearnSubject getKemu_2() {
		return kemu_2;
	}

	public void setKemu_2(LearnSubject kemu_2) {
		this.kemu_2 = kemu_2;
	}

	public LearnSubject getKemu_3() {
		return kemu_3;
	}

	public void setKemu_3(LearnSubject kemu_3) {
		this.kemu_3 = kemu_3;
	}
}
