package com.velnetec;

/**
 * Declares no methods; MainActivity passes itself to FloatingWindow through setCallbacks.
 */
public interface ServiceCallbacks {
}
