package com.zenretra.base;

/**
 * The Amazon build's start: the lesson list with Amazon in-app purchasing.
 */
public class AmazonActivity extends MainActivity {
	{
		amazonVersion = true;
	}
}
