package com.bbpos.device;

/**
 * Characters a reader can show beside an amount.
 */
public enum CurrencyCharacter {
    A, B, C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, SPACE
}
