package com.bbpos.controller;

import com.bbpos.device.CardInputMode;
import com.bbpos.device.CurrencyCharacter;
import com.bbpos.device.TransactionStartMode;

/**
 * Maps the controller's enums to the device layer's ones by name. The *Indices tables give, for
 * each constant's ordinal, the 1-based case of the DeviceController switch that handles it.
 */
final class EnumMapper
{
	static int[] checkCardModeIndices()
	{
		return indices(CheckCardOption.values(), CardInputMode.SWIPE, CardInputMode.INSERT, CardInputMode.TAP,
				CardInputMode.SWIPE_OR_INSERT);
	}

	static int[] transactionTypeIndices()
	{
		return indices(TransactionType.values(), com.bbpos.device.TransactionType.values());
	}

	static int[] emvOptionIndices()
	{
		return indices(EmvOption.values(), TransactionStartMode.values());
	}

	static CurrencyCharacter[] toCurrencyCharacters(CurrencyChar[] chars)
	{
		if (chars == null)
			return null;
		CurrencyCharacter[] result = new CurrencyCharacter[chars.length];
		for (int i = 0; i < chars.length; i++)
			result[i] = map(CurrencyCharacter.class, chars[i]);
		return result;
	}

	/** The constant of type to with the same name, or null for null. */
	static <E extends Enum<E>> E map(Class<E> to, Enum<?> from)
	{
		return from == null ? null : Enum.valueOf(to, from.name());
	}

	private static int[] indices(Enum<?>[] from, Enum<?>... cases)
	{
		int[] result = new int[from.length];
		for (int i = 0; i < from.length; i++)
			for (int c = 0; c < cases.length; c++)
				if (from[i].name().equals(cases[c].name()))
					result[i] = c + 1;
		return result;
	}
}
