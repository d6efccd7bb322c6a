/**
 * STAND-INS (test/run classpath only, used under Robolectric) for the hardware and outside
 * services the app needs: a simulated Memo device (one register model, SimulatedMemo, reached over
 * BLE, SimulatedMemoBle, and over NFC-V, SimulatedMemoNfc), the time-zone web API
 * (TimeZoneStandInServer, on loopback) and Google Play services' last location
 * (ShadowMemoFusedLocationProviderClient, ShadowMemoGoogleApi).
 *
 * <p>Installed by src/test/resources/robolectric.properties: application=MemoStandInApplication
 * (runs before every test) and shadows=ShadowMemo*. What a test uses:
 * <pre>
 * SimulatedMemoBle ble = MemoStandIns.ble();          // BT1 "GWD6788-SIM000001", C0:FF:EE:00:00:01, in range, not bonded
 * SimulatedMemoNfc nfc = MemoStandIns.nfc();          // DW2 "GWD6783-SIM000002"
 * SimulatedMemo memo = ble.memo();                    // registers, programs, clock, confirmations, exchanges()
 * memo.setProgram(3, "00 01 00 00 00 00 00 00 00 00"); memo.program(3);
 * memo.setClock(LocalDateTime.of(2030, 1, 2, 3, 4, 5)); memo.clock();
 * memo.setRegistersHex(0x0150, "00 01"); memo.registersHex(0x0100, 0x18);
 * MemoStandIns.addBle(SimulatedMemo.Family.BT2, "C0:FF:EE:00:00:02");   // more memos
 * ble.bond(); ble.setBondingAccepted(false); ble.setInRange(false); ble.dropConnection();
 * nfc.tap();                                          // tag to the activity with NFC foreground dispatch
 * MemoStandIns.waitUntil(() -> ..., 30_000);          // idles the main looper while the app's threads work
 * MemoStandIns.setLastKnownLocation(40.7128, -74.0060);
 * </pre>
 */
package memo.standin;
