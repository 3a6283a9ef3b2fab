/*
 * Dispatches the result of each payment-terminal operation by an integer mode to a handler, after
 * storing the text of any non-null result through AppStorage.Mpos. A result code of 0 counts as
 * success. Failures and missing results are shown as long toasts, posted through the activity held
 * in mPOSValuest. Several handlers drive a connection sequence by issuing the next request on the
 * shared mPOS instance: connection info leads to a last-transaction query or a bank handshake, a
 * successful query leads to a reversal, and any reversal result leads to a handshake.
 */
package cz.fenviren.ecoparkingcz.core.utils.mPOS;

import android.widget.Toast;

import cz.fenviren.ecoparkingcz.R;
import cz.fenviren.ecoparkingcz.core.App;
import cz.fenviren.ecoparkingcz.core.database.AppStorage;
import cz.fenviren.ecoparkingcz.core.utils.preference.PrefUtils;
import cz.fenviren.ecoparkingcz.ui.activity.ParkingActivity;
import cz.fenviren.ecoparkingcz.ui.activity.PexesoActivity;
import cz.fenviren.ecoparkingcz.ui.fragment.settings.PaymentTerminalFragment;
import cz.monetplus.blueterm.TransactionOut;

/**
 * Package-private and stateless: shared state lives in mPOSValuest and PrefUtils.
 */
class mPOSRespons {

    /**
     * The raw result is stored before the switch, so failed results and results with an unknown
     * mode are kept too. A null result is not stored but is still dispatched, and each handler
     * treats null as a lost connection. Modes 2 and 3 share the payment handler, and a mode
     * outside 0 to 9 does nothing beyond storage. For example, mode 7 with result code 0 saves the
     * auth code and then requests a reversal.
     */
    static void handleResponds(TransactionOut data, int mode) {
        if (data != null) {
            AppStorage.Mpos.createOrUpdate(data.toString(), true);
        }
        switch (mode) {
            case 0:
                firstInfoOut(data);
                break;
            case 1:
                firstHandShake(data);
                break;
            case 2:
                payment(data);
                break;
            case 3:
                payment(data);
                break;
            case 4:
                balancing(data);
                break;
            case 5:
                lastTransaction(data);
                break;
            case 6:
                reversal(data);
                break;
            case 7:
                firstLastTransaction(data);
                break;
            case 8:
                firstReversal(data);
                break;
            case 9:
                update(data);
                break;

        }
    }


     /**
      * Handles the connection check. On code 0 it toasts and then picks the next request from the
      * payment-active preference. If the preference is set, it queries the last transaction and
      * clears the flag, so the next connect goes straight to the handshake. Otherwise it requests
      * the bank handshake. A nonzero code shows the terminal's own message, and a null result or
      * any exception shows the not-connected toast.
      */
     private static void firstInfoOut(final TransactionOut data) {
        if (data != null) {
            try {
                if (data.getResultCode() == 0) {
                    // Every toast is posted through runOnUiThread, so the handler itself need not
                    // run on the UI thread.
                    mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(App.getContext(), R.string.terminal_is_connected, Toast.LENGTH_LONG).show();
                        }
                    });
                    if (PrefUtils.isPaymentActive()) {
                        mPOSValuest.getsMPOS().howIsLastTransBeforeEnd();
                        PrefUtils.setPaymentActive(false);
                    } else {
                        mPOSValuest.getsMPOS().firstHandShake();
                    }
                } else {
                    mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // data is final and captured, so getMessage is read when the runnable
                            // runs on the UI thread, not when it is posted.
                            Toast.makeText(App.getContext(), data.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }

            } catch (Exception e) {
                mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getContext(), R.string.terminal_is_not_connected, Toast.LENGTH_LONG).show();
                    }
                });
            }

        } else {
            mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), R.string.terminal_is_not_connected, Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * Only reports: a success toast, the terminal message on a nonzero code, or the
     * not-connected-to-bank toast on null. It has no exception handler, so anything thrown while
     * reading the result reaches the caller of handleResponds.
     */
    private static void firstHandShake(final TransactionOut data) {
        if (data != null) {
            if (data.getResultCode() == 0) {
                mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getContext(), R.string.terminal_is_connected_to_bank, Toast.LENGTH_LONG).show();
                    }
                });
            } else {
                mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getContext(), data.getMessage(), Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), R.string.terminal_is_not_connected_to_bank, Toast.LENGTH_LONG).show();
                }
            });
        }
    }


    /**
     * On code 0 it records the auth code as the last successful transaction and closes the payment
     * dialog. Every failure path (nonzero code, exception, null) closes the dialog on the UI
     * thread, dismisses ParkingActivity's progress and shows a toast.
     */
    private static void payment(final TransactionOut data) {
        if (data != null) {
            try {
                if (data.getResultCode() == 0) {
                    // The auth code is saved only when the payment succeeds.
                    PrefUtils.setLastSuccessTransaction(data.getAuthCode());
                    mPOSValuest.killDialog();
                    // Cleared only on success. A failed payment leaves the flag set, so the next
                    // successful connection check in firstInfoOut queries the last transaction
                    // instead of going straight to the handshake.
                    PrefUtils.setPaymentActive(false);
                } else {
                    mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPOSValuest.killDialog();
                            ParkingActivity.dismistakeProgress();
                            Toast.makeText(App.getContext(), data.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPOSValuest.killDialog();
                        ParkingActivity.dismistakeProgress();
                        Toast.makeText(App.getContext(), R.string.terminal_is_not_connected_to_bank, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPOSValuest.killDialog();
                    ParkingActivity.dismistakeProgress();
                    Toast.makeText(App.getContext(), R.string.terminal_is_not_connected_to_bank, Toast.LENGTH_LONG).show();
                }
            });
        }


    }


    /**
     * Success is silent; only a nonzero code, an exception or null produces a toast. The
     * last-transaction flag is reset afterwards on every path, because the reset sits outside both
     * branches and the try.
     */
    private static void balancing(final TransactionOut data) {
        if (data != null) {
            try {
                if (data.getResultCode() != 0) {
                    mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(App.getContext(), data.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getContext(), R.string.terminal_is_not_connected_to_bank, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), R.string.terminal_is_not_connected_to_bank, Toast.LENGTH_LONG).show();
                }
            });
        }
        mPOSValuest.setLastTrans(false);
    }


    /**
     * On code 0 it only closes the payment dialog. Failures also dismiss PexesoActivity's progress
     * and show a toast. Like balancing, it resets the shared last-transaction flag on every path,
     * including exceptions and null.
     */
    private static void lastTransaction(final TransactionOut data) {
        if (data != null) {
            try {
                if (data.getResultCode() == 0) {
                    mPOSValuest.killDialog();
                } else {
                    mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPOSValuest.killDialog();
                            PexesoActivity.dismistakeProgress();
                            Toast.makeText(App.getContext(), data.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPOSValuest.killDialog();
                        PexesoActivity.dismistakeProgress();
                        Toast.makeText(App.getContext(), R.string.terminal_is_not_connected_to_bank, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPOSValuest.killDialog();
                    PexesoActivity.dismistakeProgress();
                    Toast.makeText(App.getContext(), R.string.terminal_is_not_connected_to_bank, Toast.LENGTH_LONG).show();
                }
            });
        }
        mPOSValuest.setLastTrans(false);

    }

    /**
     * Toasts the reversal-done message on success or the terminal's message otherwise. Only the
     * exception and null paths also close the dialog and dismiss PexesoActivity's progress. This
     * handler never touches the last-transaction flag.
     */
    private static void reversal(final TransactionOut data) {
        if (data != null) {
            try {
                if (data.getResultCode() == 0) {
                    mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(App.getContext(), R.string.last_trans_reversal, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(App.getContext(), data.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                }
            } catch (Exception e) {
                mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPOSValuest.killDialog();
                        PexesoActivity.dismistakeProgress();
                        Toast.makeText(App.getContext(), R.string.terminal_is_not_connected_to_bank, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPOSValuest.killDialog();
                    PexesoActivity.dismistakeProgress();
                    Toast.makeText(App.getContext(), R.string.terminal_is_not_connected_to_bank, Toast.LENGTH_LONG).show();
                }
            });
        }

    }


    /**
     * Reached in the connect sequence after a payment was left active. On code 0 it saves the auth
     * code as the last successful transaction and requests a reversal. On a nonzero code it skips
     * the reversal and requests the bank handshake. A null result or an exception only shows a
     * toast, so no further request is issued from here. The last-transaction flag is reset on
     * every path.
     */
    private static void firstLastTransaction(final TransactionOut data) {
        if (data != null) {
            try {
                if (data.getResultCode() == 0) {
                    PrefUtils.setLastSuccessTransaction(data.getAuthCode());
                    mPOSValuest.getsMPOS().firstReversal();
                } else {
                    mPOSValuest.getsMPOS().firstHandShake();
                }
            } catch (Exception e) {
                mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(App.getContext(), R.string.terminal_is_not_connected_to_bank, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(App.getContext(), R.string.terminal_is_not_connected_to_bank, Toast.LENGTH_LONG).show();
                }
            });
        }
        mPOSValuest.setLastTrans(false);
    }

    /**
     * Public, unlike the other handlers. Code 0 dismisses PaymentTerminalFragment's progress on
     * the calling thread. A nonzero code dismisses it and shows a toast on the UI thread, then
     * requests a bank handshake. A null result or an exception shows the update-failed toast and
     * requests no handshake.
     */
    public static void update(final TransactionOut data) {
        if (data != null) {
            try {
                if (data.getResultCode() == 0) {
                    PaymentTerminalFragment.dismistakeProgress();
                } else {
                    mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            PaymentTerminalFragment.dismistakeProgress();
                            Toast.makeText(App.getContext(), data.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    mPOSValuest.getsMPOS().firstHandShake();
                }
            } catch (Exception e) {
                mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        PaymentTerminalFragment.dismistakeProgress();
                        Toast.makeText(App.getContext(), R.string.update_failed, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PaymentTerminalFragment.dismistakeProgress();
                    Toast.makeText(App.getContext(), R.string.update_failed, Toast.LENGTH_LONG).show();
                }
            });
        }

    }


    /**
     * Whether the reversal succeeds or not, it requests the bank handshake, first showing the
     * terminal's message on failure. Only a null result or an exception closes the dialog,
     * dismisses PexesoActivity's progress and ends the sequence without a handshake.
     */
    private static void firstReversal(final TransactionOut data) {
        if (data != null) {
            try {
                if (data.getResultCode() == 0) {
                    mPOSValuest.getsMPOS().firstHandShake();
                } else {
                    mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(App.getContext(), data.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
                    mPOSValuest.getsMPOS().firstHandShake();
                }
            } catch (Exception e) {
                mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mPOSValuest.killDialog();
                        PexesoActivity.dismistakeProgress();
                        Toast.makeText(App.getContext(), R.string.terminal_is_not_connected_to_bank, Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            mPOSValuest.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPOSValuest.killDialog();
                    PexesoActivity.dismistakeProgress();
                    Toast.makeText(App.getContext(), R.string.terminal_is_not_connected_to_bank, Toast.LENGTH_LONG).show();
                }
            });
        }

    }


}
